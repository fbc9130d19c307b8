/*
 * Builds PermissionUtils for Dagger by calling the empty constructor, then assigning fields
 * through the static setters of PermissionUtils_MembersInjector. The activity goes in as the
 * provider itself, so it is looked up at each use. The context and both preference managers are
 * read from their providers once, when get() runs. Each get() builds a new instance; this factory
 * does no caching.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionUtils_Factory implements Factory<PermissionUtils> {
  /**
   * Kept as a provider and handed over unresolved.
   */
  private final Provider<Activity> mActivityProvider;

  private final Provider<Context> mContextProvider;

  /**
   * One provider feeds both mPreferencesManager and mLanravoPreferences. get() is called once per
   * field, so whether they share an instance depends on the provider's scope.
   */
  private final Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider;

  public PermissionUtils_Factory(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider) {
    this.mActivityProvider = mActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mPreferencesManagerAndMLanravoPreferencesProvider = mPreferencesManagerAndMLanravoPreferencesProvider;
  }

  @Override
  public PermissionUtils get() {
    PermissionUtils instance = new PermissionUtils();
    PermissionUtils_MembersInjector.injectMActivity(instance, mActivityProvider);
    // The context and the managers are resolved here, once per built instance.
    PermissionUtils_MembersInjector.injectMContext(instance, mContextProvider.get());
    PermissionUtils_MembersInjector.injectMPreferencesManager(instance, mPreferencesManagerAndMLanravoPreferencesProvider.get());
    PermissionUtils_MembersInjector.injectMLanravoPreferences(instance, mPreferencesManagerAndMLanravoPreferencesProvider.get());
    return instance;
  }

  /**
   * A static entry point equal to calling the constructor.
   */
  public static PermissionUtils_Factory create(
      Provider<Activity> mActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mPreferencesManagerAndMLanravoPreferencesProvider) {
    return new PermissionUtils_Factory(
        mActivityProvider,
        mContextProvider,
        mPreferencesManagerAndMLanravoPreferencesProvider);
  }

  /**
   * Returns an instance with no fields set; its fields must be injected before use, since the
   * request methods read mActivity.
   */
  public static PermissionUtils newPermissionUtils() {
    return new PermissionUtils();
  }
}
