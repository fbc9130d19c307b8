/*
 * The null check below turns a null LanravoUserPreferences from the module into a
 * NullPointerException, so consumers never see null. The static proxy method repeats the same call
 * and check for a caller that already holds a context, skipping the provider.
 */
package com.lanravo.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies LanravoUserPreferences by delegating to the module. The Context is fetched from its
 * provider again on every get call.
 */
public final class PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory
    implements Factory<LanravoUserPreferences> {
  /**
   * Module whose provideUserPreferences builds each value; no result is kept here, so each get
   * calls the module anew.
   */
  private final PreferencesManager.UserManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory(
      PreferencesManager.UserManager.ManagerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LanravoUserPreferences get() {
    return Preconditions.checkNotNull(
        module.provideUserPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor; module and provider are stored unchanged.
   */
  public static PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory create(
      PreferencesManager.UserManager.ManagerModule module, Provider<Context> contextProvider) {
    return new PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory(
        module, contextProvider);
  }

  public static LanravoUserPreferences proxyProvideUserPreferences(
      PreferencesManager.UserManager.ManagerModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideUserPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
