/*
 * Sets the four @Inject fields of a DeepLinkDispatcherActivity from four providers kept since
 * construction. The three fields declared in LanravoInternalActivity are written through that
 * class's own static injectors, and only mDeepLinkUtil through the static method here. The
 * activity runs its Component's inject before super.onCreate, so the fields are set before
 * LanravoInternalActivity.onCreate and onResume read mPermissions and before dispatch uses
 * mDeepLinkUtil.
 */
package com.lanravo.activity;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the inherited LanravoInternalActivity fields first, then this activity's deep link
 * handler.
 */
public final class DeepLinkDispatcherActivity_MembersInjector implements MembersInjector<DeepLinkDispatcherActivity> {
  /**
   * Providers are kept, not resolved, so nothing is fetched until injectMembers runs.
   */
  private final Provider<PermissionUtils> mPermissionsProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  public DeepLinkDispatcherActivity_MembersInjector(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
  }

  public static MembersInjector<DeepLinkDispatcherActivity> create(
      Provider<PermissionUtils> mPermissionsProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
    return new DeepLinkDispatcherActivity_MembersInjector(
        mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesManagerProvider, mDeepLinkUtilProvider);
  }

  /**
   * get() is called on every injection, so each call takes whatever the providers return at that
   * time.
   */
  @Override
  public void injectMembers(DeepLinkDispatcherActivity instance) {
    // The base class's field names are written only by its own injector, not repeated in this
    // class.
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesManagerProvider.get());
    // mDeepLinkUtil is first read in dispatch, which onCreate reaches only after inject has run,
    // so it is set by then.
    injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
  }

  /**
   * Writes the field directly, so mDeepLinkUtil must stay non-private and in this package.
   */
  public static void injectMDeepLinkUtil(DeepLinkDispatcherActivity instance,
      DeepLinkUtil mDeepLinkUtil) {
    // No null check here: whatever the provider returned is stored as is.
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }
}
