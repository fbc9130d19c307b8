/*
 * Dagger members injector that fills the injectable fields of ReportScoreManager from three
 * providers. injectMembers passes on the Activity provider itself but resolves the UserApi and
 * DeviceUtils providers immediately, so ReportScoreManager fetches an Activity later, when it
 * needs one. The static inject methods assign the fields directly, so those fields must be at
 * least package-visible.
 */
package com.lanravo.util;

import android.app.Activity;

import com.lanravo.api.UserApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportScoreManager_MembersInjector implements MembersInjector<ReportScoreManager> {
  private final Provider<Activity> mActivityProvider;

  private final Provider<UserApi> mUserApiProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  public ReportScoreManager_MembersInjector(Provider<Activity> mActivityProvider,
      Provider<UserApi> mUserApiProvider, Provider<DeviceUtils> mDeviceUtilsProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mUserApiProvider = mUserApiProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
  }

  public static MembersInjector<ReportScoreManager> create(Provider<Activity> mActivityProvider,
      Provider<UserApi> mUserApiProvider, Provider<DeviceUtils> mDeviceUtilsProvider) {
    return new ReportScoreManager_MembersInjector(mActivityProvider, mUserApiProvider, mDeviceUtilsProvider);
  }

  @Override
  public void injectMembers(ReportScoreManager instance) {
    // The provider is stored, not its value, so no Activity is looked up at injection time.
    injectMActivity(instance, mActivityProvider);
    injectMUserApi(instance, mUserApiProvider.get());
    injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
  }

  public static void injectMActivity(ReportScoreManager instance,
      Provider<Activity> mActivity) {
    instance.mActivity = mActivity;
  }

  public static void injectMUserApi(ReportScoreManager instance, UserApi mUserApi) {
    instance.mUserApi = mUserApi;
  }

  public static void injectMDeviceUtils(ReportScoreManager instance, DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }
}
