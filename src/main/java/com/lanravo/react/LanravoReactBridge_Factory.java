/*
 * Supplies LanravoReactBridge instances by holding one Provider per injected field and filling a
 * new bridge on each get call. create builds the factory from the same eight providers, while
 * newLanravoReactBridge returns a bridge with no fields set.
 */
package com.lanravo.react;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a LanravoReactBridge with the no-argument constructor, then sets each field through the
 * static LanravoReactBridge_MembersInjector methods.
 */
public final class LanravoReactBridge_Factory implements Factory<LanravoReactBridge> {
  /**
   * Providers are stored and only read inside get, so each get call asks them again for values.
   */
  private final Provider<Application> mApplicationProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  private final Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider;

  private final Provider<Gson> mGsonProvider;

  public LanravoReactBridge_Factory(
      Provider<Application> mApplicationProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider,
      Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider,
      Provider<Gson> mGsonProvider) {
    this.mApplicationProvider = mApplicationProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mActivityProvider = mActivityProvider;
    this.mDefaultPreferencesProvider = mDefaultPreferencesProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mUserPreferencesProvider = mUserPreferencesProvider;
    this.mPackageLoaderProvider = mPackageLoaderProvider;
    this.mGsonProvider = mGsonProvider;
  }

  @Override
  public LanravoReactBridge get() {
    // Each get call returns a new bridge; nothing is cached here.
    LanravoReactBridge instance = new LanravoReactBridge();
    LanravoReactBridge_MembersInjector.injectMApplication(instance, mApplicationProvider.get());
    LanravoReactBridge_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    // The activity provider itself is injected, not one activity, so the bridge resolves the
    // current activity at each use instead of once here.
    LanravoReactBridge_MembersInjector.injectMActivity(instance, mActivityProvider);
    LanravoReactBridge_MembersInjector.injectMDefaultPreferences(instance, mDefaultPreferencesProvider.get());
    LanravoReactBridge_MembersInjector.injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    LanravoReactBridge_MembersInjector.injectMUserPreferences(instance, mUserPreferencesProvider.get());
    // Fields are set in the same order as injectMembers in LanravoReactBridge_MembersInjector.
    LanravoReactBridge_MembersInjector.injectMPackageLoader(instance, mPackageLoaderProvider.get());
    LanravoReactBridge_MembersInjector.injectMGson(instance, mGsonProvider.get());
    return instance;
  }

  /**
   * Only passes the eight providers on to the constructor.
   */
  public static LanravoReactBridge_Factory create(Provider<Application> mApplicationProvider,
      Provider<LanravoControlCenter> mControlCenterProvider, Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider,
      Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider, Provider<Gson> mGsonProvider) {
    return new LanravoReactBridge_Factory(mApplicationProvider, mControlCenterProvider, mActivityProvider, mDefaultPreferencesProvider, mLanravoPreferencesProvider, mUserPreferencesProvider, mPackageLoaderProvider, mGsonProvider);
  }

  /**
   * Returns a bridge whose injected fields are all null; they must be set before any bridge method
   * that reads them runs.
   */
  public static LanravoReactBridge newLanravoReactBridge() {
    return new LanravoReactBridge();
  }
}
