/*
 * Sets DefaultManagerImpl's SharedPreferences field from a provider through Dagger's
 * MembersInjector. The provider is consulted on every injectMembers call.
 */
package com.lanravo.storage;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesManagerImpl_DefaultManagerImpl_MembersInjector
    implements MembersInjector<PreferencesManagerImpl.DefaultManagerImpl> {
  private final Provider<SharedPreferences> mDefaultPreferencesProvider;

  public PreferencesManagerImpl_DefaultManagerImpl_MembersInjector(
      Provider<SharedPreferences> mDefaultPreferencesProvider) {
    this.mDefaultPreferencesProvider = mDefaultPreferencesProvider;
  }

  public static MembersInjector<PreferencesManagerImpl.DefaultManagerImpl> create(
      Provider<SharedPreferences> mDefaultPreferencesProvider) {
    return new PreferencesManagerImpl_DefaultManagerImpl_MembersInjector(
        mDefaultPreferencesProvider);
  }

  @Override
  public void injectMembers(PreferencesManagerImpl.DefaultManagerImpl instance) {
    injectMDefaultPreferences(instance, mDefaultPreferencesProvider.get());
  }

  public static void injectMDefaultPreferences(
      PreferencesManagerImpl.DefaultManagerImpl instance,
      SharedPreferences mDefaultPreferences) {
    // Assigns the field directly, so it must stay package-private; the static form lets callers
    // inject an explicit value without a provider.
    instance.mDefaultPreferences = mDefaultPreferences;
  }
}
