/*
 * Sets WelcomeActivity's injected fields from four Dagger providers. create is a static factory
 * around the constructor. injectMembers is what the activity's subcomponent runs when
 * WelcomeActivity.inject calls Component.inject(this). It calls get() on each provider once per
 * injection. mPermissions, set here, is what onCreate checks for the storage permission, so
 * injection must finish before that check.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.SKZCrashlyticsUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the inherited LanravoInternalActivity fields first, then this activity's own
 * crash-reporting field.
 */
public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  /**
   * The providers are held for the injector's lifetime and are only read inside injectMembers.
   */
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider;

  public WelcomeActivity_MembersInjector(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mSKZCrashlyticsUtilsProvider = mSKZCrashlyticsUtilsProvider;
  }

  public static MembersInjector<WelcomeActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider) {
    return new WelcomeActivity_MembersInjector(
        mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesManagerProvider, mSKZCrashlyticsUtilsProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {
    // The three inherited fields are set through the parent activity's injector helpers rather
    // than directly.
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    injectMSKZCrashlyticsUtils(instance, mSKZCrashlyticsUtilsProvider.get());
  }

  /**
   * Writes the field directly, which needs the field to be visible within the package rather than
   * private.
   */
  public static void injectMSKZCrashlyticsUtils(WelcomeActivity instance,
      SKZCrashlyticsUtils mSKZCrashlyticsUtils) {
    instance.mSKZCrashlyticsUtils = mSKZCrashlyticsUtils;
  }
}
