/*
 * Copies the three dependencies of LanravoInternalActivity from their providers into its
 * package-visible fields. The component builds an injector through create, and injectMembers then
 * asks each provider for a value and hands it to the matching static setter. The static setters
 * also work without an injector instance.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the three injected fields of LanravoInternalActivity. The subclasses' injectors call the
 * static methods below first, before their own fields.
 */
public final class LanravoInternalActivity_MembersInjector implements MembersInjector<LanravoInternalActivity> {
  /**
   * Kept for the injector's lifetime. get is called anew on each injectMembers call, so whether
   * the activity gets a shared or a fresh object depends on the provider's binding.
   */
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  public LanravoInternalActivity_MembersInjector(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
  }

  public static MembersInjector<LanravoInternalActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider) {
    // Each call builds a new injector; nothing is cached here.
    return new LanravoInternalActivity_MembersInjector(
        mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesManagerProvider);
  }

  @Override
  public void injectMembers(LanravoInternalActivity instance) {
    // Calling injectMembers again on the same activity overwrites all three fields with new
    // provider values.
    injectMPermissions(instance, mPermissionsProvider.get());
    injectMControlCenter(instance, mControlCenterProvider.get());
    injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
  }

  /**
   * Writes the field directly, so the injected fields must stay non-private and in this package.
   */
  public static void injectMPermissions(LanravoInternalActivity instance,
      PermissionUtils mPermissions) {
    // There is no null check here: a null leaves the field null, which the activity's onResume and
    // onRequestPermissionsResult treat as having no permission handling.
    instance.mPermissions = mPermissions;
  }

  public static void injectMControlCenter(LanravoInternalActivity instance,
      LanravoControlCenter mControlCenter) {
    instance.mControlCenter = mControlCenter;
  }

  public static void injectMLanravoPreferencesManager(LanravoInternalActivity instance,
      PreferencesManager.LanravoManager mLanravoPreferencesManager) {
    instance.mLanravoPreferencesManager = mLanravoPreferencesManager;
  }
}
