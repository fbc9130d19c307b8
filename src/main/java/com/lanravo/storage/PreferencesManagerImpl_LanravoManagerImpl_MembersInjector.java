/*
 * Fills LanravoManagerImpl's preferences field from a provider when a component injects that
 * manager. It asks the provider for a value on each injectMembers call; whether that is a new
 * object depends on how the provider is scoped.
 */
package com.lanravo.storage;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns LanravoManagerImpl's injected field directly, which requires that field to be
 * package-private rather than private.
 */
public final class PreferencesManagerImpl_LanravoManagerImpl_MembersInjector
    implements MembersInjector<PreferencesManagerImpl.LanravoManagerImpl> {
  private final Provider<LanravoPreferences> mLanravoPreferencesProvider;

  public PreferencesManagerImpl_LanravoManagerImpl_MembersInjector(
      Provider<LanravoPreferences> mLanravoPreferencesProvider) {
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  public static MembersInjector<PreferencesManagerImpl.LanravoManagerImpl> create(
      Provider<LanravoPreferences> mLanravoPreferencesProvider) {
    return new PreferencesManagerImpl_LanravoManagerImpl_MembersInjector(
        mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(PreferencesManagerImpl.LanravoManagerImpl instance) {
    // Called by the component's inject(LanravoManagerImpl), which is how LanravoManagerImpl.inject
    // populates mLanravoPreferences.
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  public static void injectMLanravoPreferences(
      PreferencesManagerImpl.LanravoManagerImpl instance,
      LanravoPreferences mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
