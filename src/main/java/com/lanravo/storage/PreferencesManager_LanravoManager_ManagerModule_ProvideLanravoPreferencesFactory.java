/*
 * A null result from provideLanravoPreferences becomes a NullPointerException with the message
 * below, so consumers never receive null. get serves the injection graph, while the static proxy
 * method runs the same call and check with a context passed in directly, without a provider.
 */
package com.lanravo.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies LanravoPreferences by delegating to the module. The Context is fetched from its provider
 * again on every get call.
 */
public final class PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory
    implements Factory<LanravoPreferences> {
  /**
   * Module whose provideLanravoPreferences builds each value; nothing is cached here, so every get
   * asks the module again.
   */
  private final PreferencesManager.LanravoManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory(
      PreferencesManager.LanravoManager.ManagerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LanravoPreferences get() {
    return Preconditions.checkNotNull(
        module.provideLanravoPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor; module and provider are kept as given.
   */
  public static PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory
      create(
          PreferencesManager.LanravoManager.ManagerModule module,
          Provider<Context> contextProvider) {
    return new PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory(
        module, contextProvider);
  }

  public static LanravoPreferences proxyProvideLanravoPreferences(
      PreferencesManager.LanravoManager.ManagerModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideLanravoPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
