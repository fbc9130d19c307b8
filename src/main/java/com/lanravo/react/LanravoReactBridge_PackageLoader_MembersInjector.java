/*
 * Fills the three injectable fields of an existing `PackageLoader` from Dagger providers.
 * `injectMembers` calls `get()` once each on the context and preferences providers. It stores the
 * Activity provider unresolved, matching what the factory's `get()` does. The static setters write
 * straight into the loader's fields and are shared with that factory. Each setter takes `Object`
 * and casts it, so passing anything other than a `PackageLoader` throws `ClassCastException`.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoReactBridge_PackageLoader_MembersInjector implements MembersInjector<LanravoReactBridge.PackageLoader> {
  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<Activity> mActivityProvider;

  public LanravoReactBridge_PackageLoader_MembersInjector(Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider, Provider<Activity> mActivityProvider) {
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mActivityProvider = mActivityProvider;
  }

  public static MembersInjector<LanravoReactBridge.PackageLoader> create(
      Provider<Context> mContextProvider, Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<Activity> mActivityProvider) {
    return new LanravoReactBridge_PackageLoader_MembersInjector(mContextProvider, mLanravoPreferencesProvider, mActivityProvider);
  }

  @Override
  public void injectMembers(LanravoReactBridge.PackageLoader instance) {
    // Each call resolves the providers again, so injecting the same loader twice may replace its
    // context and preferences with new instances.
    injectMContext(instance, mContextProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    injectMActivity(instance, mActivityProvider);
  }

  /**
   * Assigns the field directly, overwriting any earlier value; a null context is stored as is.
   */
  public static void injectMContext(Object instance, Context mContext) {
    ((LanravoReactBridge.PackageLoader) instance).mContext = mContext;
  }

  public static void injectMLanravoPreferences(Object instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    ((LanravoReactBridge.PackageLoader) instance).mLanravoPreferences = mLanravoPreferences;
  }

  /**
   * Stores the provider, not an Activity, so the loader chooses when, and how often, to resolve
   * it.
   */
  public static void injectMActivity(Object instance, Provider<Activity> mActivity) {
    ((LanravoReactBridge.PackageLoader) instance).mActivity = mActivity;
  }
}
