/*
 * Dagger members injector that resolves the PermissionUtils provider and writes the result into
 * LocationUtils.mPermissions; the Context and preferences are constructor arguments and are not
 * touched here.
 */
package com.lanravo.util;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationUtils_MembersInjector implements MembersInjector<LocationUtils> {
  private final Provider<PermissionUtils> mPermissionsProvider;

  public LocationUtils_MembersInjector(Provider<PermissionUtils> mPermissionsProvider) {
    this.mPermissionsProvider = mPermissionsProvider;
  }

  public static MembersInjector<LocationUtils> create(
      Provider<PermissionUtils> mPermissionsProvider) {
    return new LocationUtils_MembersInjector(mPermissionsProvider);
  }

  @Override
  public void injectMembers(LocationUtils instance) {
    injectMPermissions(instance, mPermissionsProvider.get());
  }

  public static void injectMPermissions(LocationUtils instance, PermissionUtils mPermissions) {
    // Assigns directly to the package-private field, with no null check.
    instance.mPermissions = mPermissions;
  }
}
