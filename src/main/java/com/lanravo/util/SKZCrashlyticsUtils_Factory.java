/*
 * Dagger factory for SKZCrashlyticsUtils. get builds a new instance through the no-argument
 * constructor, which runs the Crashlytics probe, then injects both preference managers by
 * resolving their providers. Each call to get therefore gives a separately probed and injected
 * object. newSKZCrashlyticsUtils returns an instance whose manager fields are still null.
 */
package com.lanravo.util;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SKZCrashlyticsUtils_Factory implements Factory<SKZCrashlyticsUtils> {
  private final Provider<PreferencesManager.UserManager> mUserManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider;

  public SKZCrashlyticsUtils_Factory(Provider<PreferencesManager.UserManager> mUserManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider) {
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLanravoManagerProvider = mLanravoManagerProvider;
  }

  @Override
  public SKZCrashlyticsUtils get() {
    SKZCrashlyticsUtils instance = new SKZCrashlyticsUtils();
    // Injection happens after construction, which matches the order the class relies on.
    SKZCrashlyticsUtils_MembersInjector.injectMUserManager(instance, mUserManagerProvider.get());
    SKZCrashlyticsUtils_MembersInjector.injectMLanravoManager(instance, mLanravoManagerProvider.get());
    return instance;
  }

  public static SKZCrashlyticsUtils_Factory create(
      Provider<PreferencesManager.UserManager> mUserManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider) {
    return new SKZCrashlyticsUtils_Factory(mUserManagerProvider, mLanravoManagerProvider);
  }

  public static SKZCrashlyticsUtils newSKZCrashlyticsUtils() {
    return new SKZCrashlyticsUtils();
  }
}
