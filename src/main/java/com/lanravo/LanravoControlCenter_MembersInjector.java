/*
 * Dagger members injector for LanravoControlCenter: it holds one Provider per @Inject field and
 * writes the values into a control center instance. injectMembers resolves each Provider with get,
 * except the Activity one, which is stored as the Provider itself so the control center can ask
 * for the current Activity later. The static inject methods each set a single field, for callers
 * that assign fields one at a time.
 */
package com.lanravo;

import android.app.Activity;

import com.lanravo.api.LanravoApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoControlCenter_MembersInjector implements MembersInjector<LanravoControlCenter> {
  /**
   * Assigned as a Provider rather than resolved, unlike the other seven providers.
   */
  private final Provider<Activity> mActivityProvider;

  private final Provider<IntegrationVerification> mIntegrationProvider;

  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<ReportScoreManager> mReportScoreManagerProvider;

  private final Provider<LanravoApi> mLanravoApiProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public LanravoControlCenter_MembersInjector(
      Provider<Activity> mActivityProvider,
      Provider<IntegrationVerification> mIntegrationProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<LanravoApi> mLanravoApiProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mIntegrationProvider = mIntegrationProvider;
    this.mReactControllerProvider = mReactControllerProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mReportScoreManagerProvider = mReportScoreManagerProvider;
    this.mLanravoApiProvider = mLanravoApiProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
  }

  /**
   * Static factory equal to the constructor; the argument order must match the constructor's
   * parameter order.
   */
  public static MembersInjector<LanravoControlCenter> create(
      Provider<Activity> mActivityProvider,
      Provider<IntegrationVerification> mIntegrationProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<LanravoApi> mLanravoApiProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider) {
    return new LanravoControlCenter_MembersInjector(
        mActivityProvider,
        mIntegrationProvider,
        mReactControllerProvider,
        mLanravoPreferencesProvider,
        mDeviceUtilsProvider,
        mReportScoreManagerProvider,
        mLanravoApiProvider,
        mDeepLinkUtilProvider);
  }

  @Override
  public void injectMembers(LanravoControlCenter instance) {
    // The Activity Provider itself is assigned. Each other provider is resolved on every
    // injectMembers call, so whether repeated injection yields the same objects depends on their
    // bindings.
    instance.mActivity = mActivityProvider;
    instance.mIntegration = mIntegrationProvider.get();
    instance.mReactController = mReactControllerProvider.get();
    instance.mLanravoPreferences = mLanravoPreferencesProvider.get();
    instance.mDeviceUtils = mDeviceUtilsProvider.get();
    instance.mReportScoreManager = mReportScoreManagerProvider.get();
    instance.mLanravoApi = mLanravoApiProvider.get();
    instance.mDeepLinkUtil = mDeepLinkUtilProvider.get();
  }

  /**
   * Each static injector writes one package-private field directly, which requires this class to
   * stay in the same package as LanravoControlCenter.
   */
  public static void injectMActivity(
      LanravoControlCenter instance, Provider<Activity> mActivity) {
    instance.mActivity = mActivity;
  }

  public static void injectMIntegration(
      LanravoControlCenter instance, IntegrationVerification mIntegration) {
    instance.mIntegration = mIntegration;
  }

  public static void injectMReactController(
      LanravoControlCenter instance, LanravoReactNativeController mReactController) {
    instance.mReactController = mReactController;
  }

  public static void injectMLanravoPreferences(
      LanravoControlCenter instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMDeviceUtils(LanravoControlCenter instance, DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }

  public static void injectMReportScoreManager(
      LanravoControlCenter instance, ReportScoreManager mReportScoreManager) {
    instance.mReportScoreManager = mReportScoreManager;
  }

  public static void injectMLanravoApi(LanravoControlCenter instance, LanravoApi mLanravoApi) {
    instance.mLanravoApi = mLanravoApi;
  }

  public static void injectMDeepLinkUtil(
      LanravoControlCenter instance, DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }
}
