/*
 * Builds NetworkConnectivityManager instances for injection. get() calls the no-argument
 * constructor, then sets the connectivity manager and the preferences fields through the members
 * injector's static setters. Each get() makes a new instance and asks both providers again. create
 * wraps this factory's constructor, and newNetworkConnectivityManager wraps the manager's
 * constructor.
 */
package com.lanravo.sync;

import android.net.ConnectivityManager;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkConnectivityManager_Factory
    implements Factory<NetworkConnectivityManager> {
  private final Provider<ConnectivityManager> mConnectivityManagerProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  public NetworkConnectivityManager_Factory(
      Provider<ConnectivityManager> mConnectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    this.mConnectivityManagerProvider = mConnectivityManagerProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  @Override
  public NetworkConnectivityManager get() {
    // Both fields are set only after construction, so the manager's constructor cannot use either
    // dependency.
    NetworkConnectivityManager instance = newNetworkConnectivityManager();
    NetworkConnectivityManager_MembersInjector.injectMConnectivityManager(
        instance, mConnectivityManagerProvider.get());
    NetworkConnectivityManager_MembersInjector.injectMLanravoPreferences(
        instance, mLanravoPreferencesProvider.get());
    return instance;
  }

  public static NetworkConnectivityManager_Factory create(
      Provider<ConnectivityManager> mConnectivityManagerProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider) {
    return new NetworkConnectivityManager_Factory(
        mConnectivityManagerProvider, mLanravoPreferencesProvider);
  }

  public static NetworkConnectivityManager newNetworkConnectivityManager() {
    return new NetworkConnectivityManager();
  }
}
