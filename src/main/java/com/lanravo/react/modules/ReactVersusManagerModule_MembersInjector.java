/*
 * Assigns the five @Inject fields of ReactVersusManagerModule from javax.inject Providers.
 * injectMembers takes one value from each provider and writes it straight into the matching
 * package-private field on the module. The static inject methods each set a single field, and
 * injectMembers calls them in turn.
 */
package com.lanravo.react.modules;

import android.content.Context;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReportScoreManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReactVersusManagerModule_MembersInjector implements MembersInjector<ReactVersusManagerModule> {
  /**
   * Providers are stored unread, and values are fetched only when injectMembers runs, so each
   * provider's scope decides whether modules share an instance.
   */
  private final Provider<Context> mContextProvider;

  private final Provider<LocationUtils> mLocationUtilsProvider;

  private final Provider<PermissionUtils> mPermissionUtilsProvider;

  private final Provider<ReportScoreManager> mReportScoreManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public ReactVersusManagerModule_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mContextProvider = mContextProvider;
    this.mLocationUtilsProvider = mLocationUtilsProvider;
    this.mPermissionUtilsProvider = mPermissionUtilsProvider;
    this.mReportScoreManagerProvider = mReportScoreManagerProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  /**
   * Static factory that forwards the five providers to the constructor in the same order.
   */
  public static MembersInjector<ReactVersusManagerModule> create(
      Provider<Context> mContextProvider,
      Provider<LocationUtils> mLocationUtilsProvider,
      Provider<PermissionUtils> mPermissionUtilsProvider,
      Provider<ReportScoreManager> mReportScoreManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new ReactVersusManagerModule_MembersInjector(
        mContextProvider,
        mLocationUtilsProvider,
        mPermissionUtilsProvider,
        mReportScoreManagerProvider,
        mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(ReactVersusManagerModule instance) {
    // Fields are set in declaration order, and each get call happens at injection time rather than
    // when this injector is built.
    injectMContext(instance, mContextProvider.get());
    injectMLocationUtils(instance, mLocationUtilsProvider.get());
    injectMPermissionUtils(instance, mPermissionUtilsProvider.get());
    injectMReportScoreManager(instance, mReportScoreManagerProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  /**
   * Direct field writes work because the module's fields are package-private and this class shares
   * its package.
   */
  public static void injectMContext(ReactVersusManagerModule instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMLocationUtils(
      ReactVersusManagerModule instance, LocationUtils mLocationUtils) {
    instance.mLocationUtils = mLocationUtils;
  }

  public static void injectMPermissionUtils(
      ReactVersusManagerModule instance, PermissionUtils mPermissionUtils) {
    instance.mPermissionUtils = mPermissionUtils;
  }

  public static void injectMReportScoreManager(
      ReactVersusManagerModule instance, ReportScoreManager mReportScoreManager) {
    instance.mReportScoreManager = mReportScoreManager;
  }

  public static void injectMLanravoPreferences(
      ReactVersusManagerModule instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
