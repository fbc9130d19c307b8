/*
 * Fills the injected fields of an existing PermissionUtils for Dagger. injectMembers resolves the
 * context and preference providers, passes the activity provider as it is, then writes each value
 * through a static setter. Those setters assign the package-private fields directly and are also
 * used by PermissionUtils_Factory. No field depends on another, so the order of the four writes
 * carries no meaning.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionUtils_MembersInjector implements MembersInjector<PermissionUtils> {
  /**
   * Stored and injected unresolved, so PermissionUtils looks up the current activity itself.
   */
  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  /**
   * Supplies both mPreferencesManager and mLanravoPreferences, through a separate get() call for
   * each.
   */
  private final Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider;

  public PermissionUtils_MembersInjector(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mPreferencesManagerAndMLanravoPreferencesProvider = mPreferencesManagerAndMLanravoPreferencesProvider;
  }

  /**
   * A static entry point equal to calling the constructor.
   */
  public static MembersInjector<PermissionUtils> create(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider) {
    return new PermissionUtils_MembersInjector(
        mActivityProvider,
        mContextProvider,
        mPreferencesManagerAndMLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(PermissionUtils instance) {
    // Nothing here checks for an already injected instance; calling it again replaces each field
    // and resolves the context and managers anew.
    injectMActivity(instance, mActivityProvider);
    injectMContext(instance, mContextProvider.get());
    injectMPreferencesManager(instance, mPreferencesManagerAndMLanravoPreferencesProvider.get());
    injectMLanravoPreferences(instance, mPreferencesManagerAndMLanravoPreferencesProvider.get());
  }

  /**
   * Assigns the provider, not an activity, so no activity is held at injection time.
   */
  public static void injectMActivity(PermissionUtils instance, Provider<Activity> mActivity) {
    instance.mActivity = mActivity;
  }

  public static void injectMContext(PermissionUtils instance, Context mContext) {
    instance.mContext = mContext;
  }

  /**
   * Takes the same type as injectMLanravoPreferences; the two differ only in the field they write.
   */
  public static void injectMPreferencesManager(PermissionUtils instance, PreferencesManager.LanravoManager mPreferencesManager) {
    instance.mPreferencesManager = mPreferencesManager;
  }

  public static void injectMLanravoPreferences(PermissionUtils instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
