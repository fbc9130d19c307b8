/*
 * Dagger factory that turns five providers into LanravoOTAPackage instances. get pulls the
 * preferences for the constructor, then hands the other values to the static inject methods of
 * LanravoOTAPackage_MembersInjector. create only wraps the providers.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.tracking.CognitoTrackManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds LanravoOTAPackage by passing the preferences to its constructor, then assigning its
 * injected fields.
 */
public final class LanravoOTAPackage_Factory implements Factory<LanravoOTAPackage> {
  private final Provider<PreferencesManager.LanravoManager> prefsProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  private final Provider<CognitoTrackManager> mCognitoTrackManagerProvider;

  public LanravoOTAPackage_Factory(Provider<PreferencesManager.LanravoManager> prefsProvider,
      Provider<Activity> mActivityProvider, Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    this.prefsProvider = prefsProvider;
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
    this.mCognitoTrackManagerProvider = mCognitoTrackManagerProvider;
  }

  @Override
  public LanravoOTAPackage get() {
    // Each call makes a new instance and pulls fresh values; this factory caches nothing.
    LanravoOTAPackage instance = newLanravoOTAPackage(prefsProvider.get());
    // The provider itself is passed, not its value, so the activity is resolved each time the
    // object needs it.
    LanravoOTAPackage_MembersInjector.injectMActivity(instance, mActivityProvider);
    // Field injection runs after the constructor, so mContext, mAssetManager and
    // mCognitoTrackManager are still null while the constructor runs, and it can use only prefs.
    LanravoOTAPackage_MembersInjector.injectMContext(instance, mContextProvider.get());
    LanravoOTAPackage_MembersInjector.injectMAssetManager(instance, mAssetManagerProvider.get());
    LanravoOTAPackage_MembersInjector.injectMCognitoTrackManager(
        instance, mCognitoTrackManagerProvider.get());
    return instance;
  }

  public static LanravoOTAPackage_Factory create(
      Provider<PreferencesManager.LanravoManager> prefsProvider,
      Provider<Activity> mActivityProvider, Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider,
      Provider<CognitoTrackManager> mCognitoTrackManagerProvider) {
    return new LanravoOTAPackage_Factory(
        prefsProvider,
        mActivityProvider,
        mContextProvider,
        mAssetManagerProvider,
        mCognitoTrackManagerProvider);
  }

  /**
   * Static and in the same package, so it can reach the package-private constructor.
   */
  public static LanravoOTAPackage newLanravoOTAPackage(PreferencesManager.LanravoManager prefs) {
    return new LanravoOTAPackage(prefs);
  }
}
