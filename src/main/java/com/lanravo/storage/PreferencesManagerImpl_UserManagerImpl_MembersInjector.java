/*
 * Sets UserManagerImpl's user-preferences field from a provider whenever its component injects
 * that manager. The static create and inject methods let callers build the injector or assign a
 * value directly.
 */
package com.lanravo.storage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesManagerImpl_UserManagerImpl_MembersInjector
    implements MembersInjector<PreferencesManagerImpl.UserManagerImpl> {
  private final Provider<LanravoUserPreferences> mUserPreferencesProvider;

  public PreferencesManagerImpl_UserManagerImpl_MembersInjector(
      Provider<LanravoUserPreferences> mUserPreferencesProvider) {
    this.mUserPreferencesProvider = mUserPreferencesProvider;
  }

  public static MembersInjector<PreferencesManagerImpl.UserManagerImpl> create(
      Provider<LanravoUserPreferences> mUserPreferencesProvider) {
    return new PreferencesManagerImpl_UserManagerImpl_MembersInjector(
        mUserPreferencesProvider);
  }

  @Override
  public void injectMembers(PreferencesManagerImpl.UserManagerImpl instance) {
    // Runs during UserManagerImpl.inject; each call takes a value from provider.get().
    injectMUserPreferences(instance, mUserPreferencesProvider.get());
  }

  public static void injectMUserPreferences(
      PreferencesManagerImpl.UserManagerImpl instance,
      LanravoUserPreferences mUserPreferences) {
    instance.mUserPreferences = mUserPreferences;
  }
}
