/*
 * Sets the two injected fields on an existing NetworkConnectivityManager. injectMembers takes one
 * value from each provider and assigns it, connectivity manager first. The static setters assign a
 * given value directly, and the factory also calls them. Both fields are package-private, which is
 * why these setters sit in the same package.
 */
package com.lanravo.sync;

import android.net.ConnectivityManager;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetworkConnectivityManager_MembersInjector
    implements MembersInjector<NetworkConnectivityManager> {
  private final Provider<ConnectivityManager> mConnectivityManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public NetworkConnectivityManager_MembersInjector(
      Provider<ConnectivityManager> mConnectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mConnectivityManagerProvider = mConnectivityManagerProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  public static MembersInjector<NetworkConnectivityManager> create(
      Provider<ConnectivityManager> mConnectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new NetworkConnectivityManager_MembersInjector(
        mConnectivityManagerProvider, mLanravoPreferencesProvider);
  }

  @Override
  public void injectMembers(NetworkConnectivityManager instance) {
    // Each call asks the providers again, so calling injectMembers a second time replaces both
    // fields with new values.
    injectMConnectivityManager(instance, mConnectivityManagerProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  public static void injectMConnectivityManager(
      NetworkConnectivityManager instance, ConnectivityManager mConnectivityManager) {
    // A null value is stored as given; the manager checks this field for null before using it.
    instance.mConnectivityManager = mConnectivityManager;
  }

  public static void injectMLanravoPreferences(
      NetworkConnectivityManager instance, PreferencesManager.LanravoManager mLanravoPreferences) {
    // This setter does no null check, and pingServer dereferences this field, so it must be set
    // before the first ping.
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
