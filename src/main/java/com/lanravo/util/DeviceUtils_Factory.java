/*
 * Dagger factory that builds DeviceUtils: it constructs a bare instance, then fills its injected
 * fields from the providers passed in at creation.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceUtils_Factory implements Factory<DeviceUtils> {
  private final Provider<Context> mContextProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public DeviceUtils_Factory(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  @Override
  public DeviceUtils get() {
    // Context and preferences are resolved now, but the activity is injected as the provider
    // itself, so the current activity is looked up only when DeviceUtils asks for it.
    DeviceUtils instance = newDeviceUtils();
    DeviceUtils_MembersInjector.injectMContext(instance, mContextProvider.get());
    DeviceUtils_MembersInjector.injectMActivity(instance, mActivityProvider);
    DeviceUtils_MembersInjector.injectMLanravoPreferences(
        instance, mLanravoPreferencesProvider.get());
    return instance;
  }

  /**
   * Same as the constructor; each get() call builds a fresh instance.
   */
  public static DeviceUtils_Factory create(
      Provider<Context> mContextProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new DeviceUtils_Factory(
        mContextProvider, mActivityProvider, mLanravoPreferencesProvider);
  }

  /**
   * Returns an instance with no fields injected; get() fills them afterwards.
   */
  public static DeviceUtils newDeviceUtils() {
    return new DeviceUtils();
  }
}
