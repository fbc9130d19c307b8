/*
 * Supplies the default SharedPreferences by calling the module's provideDefaultPreferences with a
 * Context. get() asks the context provider on every call, while the proxy variant takes the
 * Context directly. Both reject a null result.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory
    implements Factory<SharedPreferences> {
  private final PreferencesManager.DefaultManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory(
      PreferencesManager.DefaultManager.ManagerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // checkNotNull throws NullPointerException with this message if the module returns null, so
    // consumers of this binding never receive null.
    return Preconditions.checkNotNull(
        module.provideDefaultPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory create(
      PreferencesManager.DefaultManager.ManagerModule module, Provider<Context> contextProvider) {
    return new PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory(module, contextProvider);
  }

  /** Proxies {@link PreferencesManager.DefaultManager.ManagerModule#provideDefaultPreferences(Context)}. */
  public static SharedPreferences proxyProvideDefaultPreferences(
      PreferencesManager.DefaultManager.ManagerModule instance, Context context) {
    // Same null check as get(), for callers that already hold a Context and module instance.
    return Preconditions.checkNotNull(
        instance.provideDefaultPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
