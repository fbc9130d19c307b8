/*
 * A Dagger factory for ConnectivityManager. Each get() asks the context provider for a Context and
 * delegates to the held ProviderModule instance. Nothing is cached here, so the ProviderModule
 * method decides whether instances repeat, and the result may be null.
 */
package com.lanravo.react.modules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Produces the ConnectivityManager through LanravoModule.ProviderModule, using a Context from the
 * provider.
 */
@SuppressWarnings("WeakerAccess")
public final class LanravoModule_ProviderModule_ProvideConnectivityManagerFactory
    implements Factory<ConnectivityManager> {
  private final LanravoModule.ProviderModule module;

  private final Provider<Context> contextProvider;

  public LanravoModule_ProviderModule_ProvideConnectivityManagerFactory(
      LanravoModule.ProviderModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  @Nullable
  public ConnectivityManager get() {
    // The Context is fetched again on every call, and a null from the module is passed straight
    // through to the caller.
    return module.provideConnectivityManager(contextProvider.get());
  }

  public static LanravoModule_ProviderModule_ProvideConnectivityManagerFactory create(
      LanravoModule.ProviderModule module, Provider<Context> contextProvider) {
    return new LanravoModule_ProviderModule_ProvideConnectivityManagerFactory(
        module, contextProvider);
  }

  @Nullable
  public static ConnectivityManager proxyProvideConnectivityManager(
      LanravoModule.ProviderModule instance, Context context) {
    return instance.provideConnectivityManager(context);
  }
}
