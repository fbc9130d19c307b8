/*
 * Writes dependencies into a LanravoApplicationDelegate that already exists; it does not construct
 * one. injectMembers takes one value from each provider, in declaration order, and stores it in
 * the matching field. Each static inject method sets a single field from a value the caller
 * already holds, without any provider. Because the fields are assigned directly from this class,
 * they cannot be private in LanravoApplicationDelegate.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Fills the fifteen injected fields of a LanravoApplicationDelegate from the providers passed in at
 * construction. Fields and providers are paired one to one. Adding a field means adding a provider
 * field, a constructor parameter, a create parameter, a line in injectMembers and a static setter
 * here.
 */
public final class LanravoApplicationDelegate_MembersInjector
    implements MembersInjector<LanravoApplicationDelegate> {
  /**
   * Every provider field is final and set once in the constructor. Each is read only in
   * injectMembers, once per injected instance.
   */
  private final Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider;

  private final Provider<LanravoAssetManager> mLanravoAssetManagerProvider;

  /**
   * DefaultManager, LanravoManager and UserManager are distinct nested types of
   * PreferencesManager. Each of the three preference fields therefore has its own provider, and a
   * misordered argument cannot wire one in place of another.
   */
  private final Provider<PreferencesManager.DefaultManager> mDefaultPreferencesManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesManagerProvider;

  private final Provider<PermissionUtils> mPermissionUtilsProvider;

  private final Provider<ImageUtils> mImageUtilsProvider;

  private final Provider<ReportScoreManager> mReportScoreManagerProvider;

  private final Provider<CognitoTrackManager> mCognitoTrackManagerProvider;

  private final Provider<ApiClient> mApiClientProvider;

  /**
   * The only provider here whose type comes from outside com.lanravo: OkHttpClient is from the
   * OkHttp library.
   */
  private final Provider<OkHttpClient> mOkHttpClientProvider;

  private final Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider;

  private final Provider<DeviceUtils> mDeviceUtilsProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  /**
   * All fifteen Provider type arguments differ, so passing two providers in swapped positions
   * fails to compile rather than injecting the wrong object.
   */
  public LanravoApplicationDelegate_MembersInjector(
      Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider,
      Provider<LanravoAssetManager> mLanravoAssetManagerProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesManagerProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider,
      Provider<ImageUtils> mImageUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider,
      Provider<ApiClient> mApiClientProvider,
      Provider<OkHttpClient> mOkHttpClientProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<LocationUtils> mLocationUtilsProvider) {
    this.mLanravoReactNativeControllerProvider = mLanravoReactNativeControllerProvider;
    this.mLanravoAssetManagerProvider = mLanravoAssetManagerProvider;
    this.mDefaultPreferencesManagerProvider = mDefaultPreferencesManagerProvider;
    this.mLanravoPreferencesManagerProvider = mLanravoPreferencesManagerProvider;
    this.mUserPreferencesManagerProvider = mUserPreferencesManagerProvider;
    this.mPermissionUtilsProvider = mPermissionUtilsProvider;
    this.mImageUtilsProvider = mImageUtilsProvider;
    this.mReportScoreManagerProvider = mReportScoreManagerProvider;
    this.mCognitoTrackManagerProvider = mCognitoTrackManagerProvider;
    this.mApiClientProvider = mApiClientProvider;
    this.mOkHttpClientProvider = mOkHttpClientProvider;
    this.mSKZCrashlyticsUtilsProvider = mSKZCrashlyticsUtilsProvider;
    this.mDeviceUtilsProvider = mDeviceUtilsProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
  }

  /**
   * Returns the MembersInjector interface instead of the concrete class, so callers depend only on
   * injectMembers. It does nothing beyond calling the constructor with the same fifteen providers
   * in the same order.
   */
  public static MembersInjector<LanravoApplicationDelegate> create(
      Provider<LanravoReactNativeController> mLanravoReactNativeControllerProvider,
      Provider<LanravoAssetManager> mLanravoAssetManagerProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesManagerProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesManagerProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider,
      Provider<ImageUtils> mImageUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider,
      Provider<ApiClient> mApiClientProvider,
      Provider<OkHttpClient> mOkHttpClientProvider,
      Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider,
      Provider<DeviceUtils> mDeviceUtilsProvider,
      Provider<DeepLinkUtil> mDeepLinkUtilProvider,
      Provider<LocationUtils> mLocationUtilsProvider) {
    return new LanravoApplicationDelegate_MembersInjector(
        mLanravoReactNativeControllerProvider,
        mLanravoAssetManagerProvider,
        mDefaultPreferencesManagerProvider,
        mLanravoPreferencesManagerProvider,
        mUserPreferencesManagerProvider,
        mPermissionUtilsProvider,
        mImageUtilsProvider,
        mReportScoreManagerProvider,
        mCognitoTrackManagerProvider,
        mApiClientProvider,
        mOkHttpClientProvider,
        mSKZCrashlyticsUtilsProvider,
        mDeviceUtilsProvider,
        mDeepLinkUtilProvider,
        mLocationUtilsProvider);
  }

  /**
   * Calls each provider's get in the field order below. If one throws, the fields before it are
   * already set and the rest keep their previous values, so a failed injection can leave the
   * delegate partly filled. Calling it twice on the same instance overwrites every field with
   * whatever the providers return at that time.
   */
  @Override
  public void injectMembers(LanravoApplicationDelegate instance) {
    // Nothing here checks for null; whatever a provider returns, null included, is stored as is.
    instance.mLanravoReactNativeController = mLanravoReactNativeControllerProvider.get();
    instance.mLanravoAssetManager = mLanravoAssetManagerProvider.get();
    instance.mDefaultPreferencesManager = mDefaultPreferencesManagerProvider.get();
    instance.mLanravoPreferencesManager = mLanravoPreferencesManagerProvider.get();
    instance.mUserPreferencesManager = mUserPreferencesManagerProvider.get();
    instance.mPermissionUtils = mPermissionUtilsProvider.get();
    instance.mImageUtils = mImageUtilsProvider.get();
    instance.mReportScoreManager = mReportScoreManagerProvider.get();
    instance.mCognitoTrackManager = mCognitoTrackManagerProvider.get();
    instance.mApiClient = mApiClientProvider.get();
    instance.mOkHttpClient = mOkHttpClientProvider.get();
    instance.mSKZCrashlyticsUtils = mSKZCrashlyticsUtilsProvider.get();
    instance.mDeviceUtils = mDeviceUtilsProvider.get();
    instance.mDeepLinkUtil = mDeepLinkUtilProvider.get();
    // Set last, so its provider is reached only after all fourteen earlier providers have
    // returned.
    instance.mLocationUtils = mLocationUtilsProvider.get();
  }

  /**
   * Each static setter bypasses the providers and writes one field, leaving the other fourteen
   * unchanged. A setter can set or replace a single dependency on an existing delegate.
   */
  public static void injectMLanravoReactNativeController(
      LanravoApplicationDelegate instance,
      LanravoReactNativeController mLanravoReactNativeController) {
    instance.mLanravoReactNativeController = mLanravoReactNativeController;
  }

  /**
   * Plain assignment with no null check; passing null leaves mLanravoAssetManager null.
   */
  public static void injectMLanravoAssetManager(
      LanravoApplicationDelegate instance,
      LanravoAssetManager mLanravoAssetManager) {
    instance.mLanravoAssetManager = mLanravoAssetManager;
  }

  public static void injectMDefaultPreferencesManager(
      LanravoApplicationDelegate instance,
      PreferencesManager.DefaultManager mDefaultPreferencesManager) {
    instance.mDefaultPreferencesManager = mDefaultPreferencesManager;
  }

  /**
   * Writes only the LanravoManager preference field; the DefaultManager and UserManager fields
   * have their own setters and are not affected.
   */
  public static void injectMLanravoPreferencesManager(
      LanravoApplicationDelegate instance,
      PreferencesManager.LanravoManager mLanravoPreferencesManager) {
    instance.mLanravoPreferencesManager = mLanravoPreferencesManager;
  }

  public static void injectMUserPreferencesManager(
      LanravoApplicationDelegate instance,
      PreferencesManager.UserManager mUserPreferencesManager) {
    instance.mUserPreferencesManager = mUserPreferencesManager;
  }

  public static void injectMPermissionUtils(
      LanravoApplicationDelegate instance,
      PermissionUtils mPermissionUtils) {
    instance.mPermissionUtils = mPermissionUtils;
  }

  public static void injectMImageUtils(
      LanravoApplicationDelegate instance,
      ImageUtils mImageUtils) {
    instance.mImageUtils = mImageUtils;
  }

  public static void injectMReportScoreManager(
      LanravoApplicationDelegate instance,
      ReportScoreManager mReportScoreManager) {
    instance.mReportScoreManager = mReportScoreManager;
  }

  public static void injectMCognitoTrackManager(
      LanravoApplicationDelegate instance,
      CognitoTrackManager mCognitoTrackManager) {
    instance.mCognitoTrackManager = mCognitoTrackManager;
  }

  /**
   * Stores the given reference as is, so passing null sets mApiClient to null.
   */
  public static void injectMApiClient(
      LanravoApplicationDelegate instance, ApiClient mApiClient) {
    instance.mApiClient = mApiClient;
  }

  public static void injectMOkHttpClient(
      LanravoApplicationDelegate instance, OkHttpClient mOkHttpClient) {
    // Stores the passed OkHttpClient by reference, so the delegate shares that object with the
    // caller.
    instance.mOkHttpClient = mOkHttpClient;
  }

  public static void injectMSKZCrashlyticsUtils(
      LanravoApplicationDelegate instance,
      SKZCrashlyticsUtils mSKZCrashlyticsUtils) {
    instance.mSKZCrashlyticsUtils = mSKZCrashlyticsUtils;
  }

  public static void injectMDeviceUtils(
      LanravoApplicationDelegate instance, DeviceUtils mDeviceUtils) {
    instance.mDeviceUtils = mDeviceUtils;
  }

  public static void injectMDeepLinkUtil(
      LanravoApplicationDelegate instance, DeepLinkUtil mDeepLinkUtil) {
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }

  /**
   * Matches the last provider in injectMembers. The setters can be called in any order, because
   * each one writes a different field.
   */
  public static void injectMLocationUtils(
      LanravoApplicationDelegate instance, LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }
}
