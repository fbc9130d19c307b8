/*
 * Dagger factory that builds ImageUtils with its no-argument constructor and then sets mActivity
 * through ImageUtils_MembersInjector.
 */
package com.lanravo.util;

import android.app.Activity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageUtils_Factory implements Factory<ImageUtils> {
  private final Provider<Activity> mActivityProvider;

  public ImageUtils_Factory(Provider<Activity> mActivityProvider) {
    this.mActivityProvider = mActivityProvider;
  }

  @Override
  public ImageUtils get() {
    ImageUtils instance = new ImageUtils();
    // The Provider itself is handed over, not an Activity, so the current activity is resolved
    // only when the field's get is called.
    ImageUtils_MembersInjector.injectMActivity(instance, mActivityProvider);
    return instance;
  }

  public static ImageUtils_Factory create(Provider<Activity> mActivityProvider) {
    return new ImageUtils_Factory(mActivityProvider);
  }

  /**
   * Builds an instance without injection, so mActivity stays null.
   */
  public static ImageUtils newImageUtils() {
    return new ImageUtils();
  }
}
