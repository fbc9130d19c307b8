/*
 * Dagger factory for LocationUtils. It passes the resolved Context and LanravoManager to the
 * constructor, which builds the LocationUpdateManager, and then sets mPermissions through
 * LocationUtils_MembersInjector.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationUtils_Factory implements Factory<LocationUtils> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager.LanravoManager> prefsProvider;

  private final Provider<PermissionUtils> mPermissionsProvider;

  public LocationUtils_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager.LanravoManager> prefsProvider, Provider<PermissionUtils> mPermissionsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.mPermissionsProvider = mPermissionsProvider;
  }

  @Override
  public LocationUtils get() {
    LocationUtils instance = new LocationUtils(contextProvider.get(), prefsProvider.get());
    // Permissions are injected after construction, so the constructor cannot use mPermissions.
    LocationUtils_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    return instance;
  }

  public static LocationUtils_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager.LanravoManager> prefsProvider, Provider<PermissionUtils> mPermissionsProvider) {
    return new LocationUtils_Factory(contextProvider, prefsProvider, mPermissionsProvider);
  }

  /**
   * Builds the instance without field injection, so mPermissions stays null until it is set, and
   * both getLastLocation and getForceUpdatedLocation call it.
   */
  public static LocationUtils newLocationUtils(Context context, PreferencesManager.LanravoManager prefs) {
    return new LocationUtils(context, prefs);
  }
}
