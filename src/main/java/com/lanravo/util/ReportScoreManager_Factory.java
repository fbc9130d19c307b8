/*
 * Dagger factory that creates a ReportScoreManager and sets its injected fields through
 * ReportScoreManager_MembersInjector.
 */
package com.lanravo.util;

import android.app.Activity;

import com.lanravo.api.UserApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportScoreManager_Factory implements Factory<ReportScoreManager> {
  private final Provider<Activity> mActivityProvider;

  private final Provider<UserApi> mUserApiProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  public ReportScoreManager_Factory(Provider<Activity> mActivityProvider,
      Provider<UserApi> mUserApiProvider, Provider<DeviceUtils> mDeviceUtilsProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mUserApiProvider = mUserApiProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
  }

  @Override
  public ReportScoreManager get() {
    // Each get builds a new instance. The activity Provider itself is injected, so the current
    // activity is resolved later at use, while UserApi and DeviceUtils are resolved once here.
    ReportScoreManager instance = new ReportScoreManager();
    ReportScoreManager_MembersInjector.injectMActivity(instance, mActivityProvider);
    ReportScoreManager_MembersInjector.injectMUserApi(instance, mUserApiProvider.get());
    ReportScoreManager_MembersInjector.injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    return instance;
  }

  public static ReportScoreManager_Factory create(Provider<Activity> mActivityProvider,
      Provider<UserApi> mUserApiProvider, Provider<DeviceUtils> mDeviceUtilsProvider) {
    return new ReportScoreManager_Factory(mActivityProvider, mUserApiProvider, mDeviceUtilsProvider);
  }

  /**
   * Returns an instance with none of its fields injected.
   */
  public static ReportScoreManager newReportScoreManager() {
    return new ReportScoreManager();
  }
}
