/*
 * Sets the eight injected fields of an already constructed LanravoReactBridge from stored
 * providers. injectMembers calls one static setter per field, reading a new value from each
 * provider except the activity provider, which is stored itself. The setters write package-private
 * fields directly, so this class has to stay in the bridge's package.
 */
package com.lanravo.react;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields of an existing LanravoReactBridge. Each static inject method sets
 * exactly one field, and LanravoReactBridge_Factory reuses them.
 */
public final class LanravoReactBridge_MembersInjector implements MembersInjector<LanravoReactBridge> {
  /**
   * Kept for injectMembers; each call reads every provider again, so repeated injection can assign
   * new values.
   */
  private final Provider<Application> mApplicationProvider;

  private final Provider<LanravoControlCenter> mControlCenterProvider;

  private final Provider<Activity> mActivityProvider;

  private final Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  private final Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider;

  private final Provider<Gson> mGsonProvider;

  public LanravoReactBridge_MembersInjector(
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

  /**
   * Same arguments as the constructor, returned as the MembersInjector interface.
   */
  public static MembersInjector<LanravoReactBridge> create(
      Provider<Application> mApplicationProvider,
      Provider<LanravoControlCenter> mControlCenterProvider,
      Provider<Activity> mActivityProvider,
      Provider<PreferencesManager.DefaultManager> mDefaultPreferencesProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider,
      Provider<LanravoReactBridge.PackageLoader> mPackageLoaderProvider,
      Provider<Gson> mGsonProvider) {
    return new LanravoReactBridge_MembersInjector(mApplicationProvider, mControlCenterProvider, mActivityProvider, mDefaultPreferencesProvider, mLanravoPreferencesProvider, mUserPreferencesProvider, mPackageLoaderProvider, mGsonProvider);
  }

  @Override
  public void injectMembers(LanravoReactBridge instance) {
    injectMApplication(instance, mApplicationProvider.get());
    injectMControlCenter(instance, mControlCenterProvider.get());
    // Passes the provider rather than an activity, so the bridge resolves the current activity
    // lazily.
    injectMActivity(instance, mActivityProvider);
    injectMDefaultPreferences(instance, mDefaultPreferencesProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    injectMUserPreferences(instance, mUserPreferencesProvider.get());
    injectMPackageLoader(instance, mPackageLoaderProvider.get());
    injectMGson(instance, mGsonProvider.get());
  }

  /**
   * Each setter assigns exactly one field and makes no null check.
   */
  public static void injectMApplication(LanravoReactBridge instance, Application mApplication) {
    instance.mApplication = mApplication;
  }

  public static void injectMControlCenter(LanravoReactBridge instance,
      LanravoControlCenter mControlCenter) {
    instance.mControlCenter = mControlCenter;
  }

  public static void injectMActivity(LanravoReactBridge instance, Provider<Activity> mActivity) {
    instance.mActivity = mActivity;
  }

  public static void injectMDefaultPreferences(LanravoReactBridge instance,
      PreferencesManager.DefaultManager mDefaultPreferences) {
    instance.mDefaultPreferences = mDefaultPreferences;
  }

  public static void injectMLanravoPreferences(LanravoReactBridge instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMUserPreferences(LanravoReactBridge instance,
      PreferencesManager.UserManager mUserPreferences) {
    instance.mUserPreferences = mUserPreferences;
  }

  /**
   * Takes Object and casts, so a value of another type fails here with ClassCastException.
   */
  public static void injectMPackageLoader(LanravoReactBridge instance, Object mPackageLoader) {
    instance.mPackageLoader = (LanravoReactBridge.PackageLoader) mPackageLoader;
  }

  public static void injectMGson(LanravoReactBridge instance, Gson mGson) {
    instance.mGson = mGson;
  }
}
