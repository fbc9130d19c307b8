/*
 * Dagger members injector that fills the four @Inject fields of LanravoOTAPackage. injectMembers
 * pulls a value from each provider, except the activity provider, which is stored as is. It passes
 * them to the static inject methods that LanravoOTAPackage_Factory also calls after construction.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.tracking.CognitoTrackManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the injected fields of LanravoOTAPackage directly. This works because those fields are
 * package-private and this class is in the same package.
 */
public final class LanravoOTAPackage_MembersInjector implements MembersInjector<LanravoOTAPackage> {
  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  private final Provider<CognitoTrackManager> mCognitoTrackManagerProvider;

  public LanravoOTAPackage_MembersInjector(Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider, Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
    this.mCognitoTrackManagerProvider = mCognitoTrackManagerProvider;
  }

  public static MembersInjector<LanravoOTAPackage> create(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    return new LanravoOTAPackage_MembersInjector(
        mActivityProvider, mContextProvider, mAssetManagerProvider, mCognitoTrackManagerProvider);
  }

  @Override
  public void injectMembers(LanravoOTAPackage instance) {
    // Same order and same provider-versus-value split as LanravoOTAPackage_Factory.get, so both
    // paths leave the fields in the same state.
    injectMActivity(instance, mActivityProvider);
    injectMContext(instance, mContextProvider.get());
    injectMAssetManager(instance, mAssetManagerProvider.get());
    injectMCognitoTrackManager(instance, mCognitoTrackManagerProvider.get());
  }

  /**
   * These static helpers take Object and cast it, so passing anything other than a
   * LanravoOTAPackage throws ClassCastException.
   */
  public static void injectMActivity(
      Object instance, Provider<Activity> mActivity) {
    ((LanravoOTAPackage) instance).mActivity = mActivity;
  }

  /**
   * Overwrites the field on each call; no value is checked for null here.
   */
  public static void injectMContext(Object instance, Context mContext) {
    ((LanravoOTAPackage) instance).mContext = mContext;
  }

  public static void injectMAssetManager(Object instance, LanravoAssetManager mAssetManager) {
    ((LanravoOTAPackage) instance).mAssetManager = mAssetManager;
  }

  /**
   * Sets the tracker that every validation and update event of the instance is sent through.
   */
  public static void injectMCognitoTrackManager(
      Object instance, CognitoTrackManager mCognitoTrackManager) {
    ((LanravoOTAPackage) instance).mCognitoTrackManager = mCognitoTrackManager;
  }
}
