/*
 * Dagger members injector that assigns the two preference managers on an existing
 * SKZCrashlyticsUtils. injectMembers resolves both providers on every call and hands the values to
 * the static setters. The factory also calls those setters directly after it constructs an
 * instance. The setters write package-visible fields, so they work only from the same package.
 */
package com.lanravo.util;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SKZCrashlyticsUtils_MembersInjector implements MembersInjector<SKZCrashlyticsUtils> {
  private final Provider<PreferencesManager.UserManager> mUserManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider;

  public SKZCrashlyticsUtils_MembersInjector(
      Provider<PreferencesManager.UserManager> mUserManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider) {
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLanravoManagerProvider = mLanravoManagerProvider;
  }

  public static MembersInjector<SKZCrashlyticsUtils> create(
      Provider<PreferencesManager.UserManager> mUserManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider) {
    return new SKZCrashlyticsUtils_MembersInjector(mUserManagerProvider, mLanravoManagerProvider);
  }

  @Override
  public void injectMembers(SKZCrashlyticsUtils instance) {
    // Each call fetches values from the providers, so any reuse of instances depends on how those
    // providers are scoped.
    injectMUserManager(instance, mUserManagerProvider.get());
    injectMLanravoManager(instance, mLanravoManagerProvider.get());
  }

  public static void injectMUserManager(SKZCrashlyticsUtils instance,
      PreferencesManager.UserManager mUserManager) {
    instance.mUserManager = mUserManager;
  }

  public static void injectMLanravoManager(SKZCrashlyticsUtils instance,
      PreferencesManager.LanravoManager mLanravoManager) {
    instance.mLanravoManager = mLanravoManager;
  }
}
