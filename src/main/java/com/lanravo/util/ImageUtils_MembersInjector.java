/*
 * Dagger members injector that writes the Provider<Activity> into ImageUtils.mActivity, either on
 * an existing instance through injectMembers or from ImageUtils_Factory through the static
 * injectMActivity.
 */
package com.lanravo.util;

import android.app.Activity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageUtils_MembersInjector implements MembersInjector<ImageUtils> {
  private final Provider<Activity> mActivityProvider;

  public ImageUtils_MembersInjector(Provider<Activity> mActivityProvider) {
    this.mActivityProvider = mActivityProvider;
  }

  public static MembersInjector<ImageUtils> create(Provider<Activity> mActivityProvider) {
    return new ImageUtils_MembersInjector(mActivityProvider);
  }

  @Override
  public void injectMembers(ImageUtils instance) {
    injectMActivity(instance, mActivityProvider);
  }

  public static void injectMActivity(ImageUtils instance, Provider<Activity> mActivity) {
    // Direct assignment works because the field is package-private and this class is in the same
    // package.
    instance.mActivity = mActivity;
  }
}
