/*
 * A Dagger members injector for LanravoModule. It keeps one Provider per dependency from
 * construction onward. When injectMembers runs, it asks each provider for an instance and passes
 * it to a static inject helper, which writes it into the matching field. The helpers are public
 * and static, so a single field can also be set on its own, without building the injector. Because
 * every injectMembers call asks the providers again, whether two modules share an instance depends
 * only on how each provider is scoped.
 */
package com.lanravo.react.modules;

import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.util.ConcurrencyUtil;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the ten dependency fields of LanravoModule from their providers. The fields are assigned
 * directly, so they must stay non-private and remain visible from this package.
 */
@SuppressWarnings("WeakerAccess")
public final class LanravoModule_MembersInjector implements MembersInjector<LanravoModule> {
  /**
   * Providers are only stored at construction and are first queried in injectMembers, so building
   * the injector triggers no object creation.
   */
  private final Provider<UserApi> mUserApiProvider;

  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  private final Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<ReportScoreManager> mReportScoreManagerProvider;

  private final Provider<NetworkConnectivityManager> mNetworkConnectivityManagerProvider;

  private final Provider<ConcurrencyUtil> mConcurrencyUtilProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  /**
   * Supplies a PreferencesManager.LanravoManager for the mLanravoPreferences field.
   */
  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  /**
   * Each parameter has a distinct type, so passing providers in the wrong order fails to compile
   * rather than wiring a field to the wrong dependency.
   */
  public LanravoModule_MembersInjector(
      Provider<UserApi> mUserApiProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<NetworkConnectivityManager> mNetworkConnectivityManagerProvider,
      Provider<ConcurrencyUtil> mConcurrencyUtilProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mUserApiProvider = mUserApiProvider;
    this.mReactControllerProvider = mReactControllerProvider;
    this.mSKZCrashlyticsUtilsProvider = mSKZCrashlyticsUtilsProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mReportScoreManagerProvider = mReportScoreManagerProvider;
    this.mNetworkConnectivityManagerProvider = mNetworkConnectivityManagerProvider;
    this.mConcurrencyUtilProvider = mConcurrencyUtilProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor. It adds nothing beyond
   * calling it.
   */
  public static MembersInjector<LanravoModule> create(
      Provider<UserApi> mUserApiProvider,
      Provider<LanravoReactNativeController> mReactControllerProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<NetworkConnectivityManager> mNetworkConnectivityManagerProvider,
      Provider<ConcurrencyUtil> mConcurrencyUtilProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new LanravoModule_MembersInjector(
        mUserApiProvider,
        mReactControllerProvider,
        mSKZCrashlyticsUtilsProvider,
        mLocationUtilsProvider,
        mDeviceUtilsProvider,
        mReportScoreManagerProvider,
        mNetworkConnectivityManagerProvider,
        mConcurrencyUtilProvider,
        mDeepLinkUtilProvider,
        mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(LanravoModule instance) {
    // Fields are filled one after another in this order. If a provider's get throws, the fields
    // before it stay set and the ones after it stay unassigned, leaving the module partly
    // injected.
    injectMUserApi(instance, mUserApiProvider.get());
    injectMReactController(instance, mReactControllerProvider.get());
    injectMSKZCrashlyticsUtils(instance, mSKZCrashlyticsUtilsProvider.get());
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
    injectMDeviceUtils(instance, mDeviceUtilsProvider.get());
    injectMReportScoreManager(instance, mReportScoreManagerProvider.get());
    injectMNetworkConnectivityManager(instance, mNetworkConnectivityManagerProvider.get());
    injectMConcurrencyUtil(instance, mConcurrencyUtilProvider.get());
    injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
    // The preferences manager is assigned last, so code in LanravoModule that runs during
    // injection cannot rely on it yet.
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  /**
   * Each helper is a plain field assignment with no null check, so a null from a provider is
   * stored as null and an existing value is overwritten.
   */
  public static void injectMUserApi(LanravoModule instance, UserApi mUserApi) {
    instance.mUserApi = mUserApi;
  }

  public static void injectMReactController(
      LanravoModule instance, LanravoReactNativeController mReactController) {
    instance.mReactController = mReactController;
  }

  public static void injectMSKZCrashlyticsUtils(
      LanravoModule instance, SKZCrashlyticsUtils mSKZCrashlyticsUtils) {
    instance.mSKZCrashlyticsUtils = mSKZCrashlyticsUtils;
  }

  public static void injectMLocationUtils(LanravoModule instance, LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }

  public static void injectMDeviceUtils(LanravoModule instance, DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }

  public static void injectMReportScoreManager(LanravoModule instance, ReportScoreManager mReportScoreManager) {
    instance.mReportScoreManager = mReportScoreManager;
  }

  public static void injectMNetworkConnectivityManager(
      LanravoModule instance, NetworkConnectivityManager mNetworkConnectivityManager) {
    instance.mNetworkConnectivityManager = mNetworkConnectivityManager;
  }

  public static void injectMConcurrencyUtil(LanravoModule instance, ConcurrencyUtil mConcurrencyUtil) {
    instance.mConcurrencyUtil = mConcurrencyUtil;
  }

  public static void injectMDeepLinkUtil(LanravoModule instance, DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }

  /**
   * Writes to mLanravoPreferences, whose type is the nested PreferencesManager.LanravoManager
   * rather than PreferencesManager itself.
   */
  public static void injectMLanravoPreferences(
      LanravoModule instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
