/*
 * Fills the three injectable fields of a DeviceUtils instance from Dagger providers. injectMembers
 * takes the context and preference values from their providers at injection time. For the activity
 * it stores the provider itself, so the activity is resolved only when DeviceUtils calls get() on
 * it. The static inject methods set one field each and can be used without an injector instance.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceUtils_MembersInjector implements MembersInjector<DeviceUtils> {
  private final Provider<Context> mContextProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public DeviceUtils_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  /**
   * Static factory that only wraps the constructor with the same three providers.
   */
  public static MembersInjector<DeviceUtils> create(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
      return new DeviceUtils_MembersInjector(mContextProvider, mActivityProvider, mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(DeviceUtils instance) {
    injectMContext(instance, mContextProvider.get());
    // The activity is not fetched here; the field receives the Provider, so each later use must
    // call get() on it.
    injectMActivity(instance, mActivityProvider);
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  public static void injectMContext(DeviceUtils instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMActivity(DeviceUtils instance, Provider<Activity> mActivity) {
    instance.mActivity = mActivity;
  }

  public static void injectMLanravoPreferences(DeviceUtils instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

}
