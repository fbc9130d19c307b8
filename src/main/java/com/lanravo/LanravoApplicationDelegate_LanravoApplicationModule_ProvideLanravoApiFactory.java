/*
 * Adapts the module's provideLanravoApi to Dagger's Factory interface. get first pulls an
 * ApiClient from the provider given at construction, then passes it to the module and null-checks
 * the result. The static proxy does the same with an ApiClient the caller already holds.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the LanravoApi of the ApiClient given by apiClientProvider. Nothing is cached here, so
 * each get asks the provider and the module again.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory
    implements Factory<LanravoApi> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * This provider is read on every get, so whether one ApiClient is shared depends on how the
   * component built it.
   */
  private final Provider<ApiClient> apiClientProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<ApiClient> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public LanravoApi get() {
    // The ApiClient is fetched before provideLanravoApi runs. A null return from the module throws
    // a NullPointerException with this message instead of reaching the caller.
    return Preconditions.checkNotNull(
        module.provideLanravoApi(apiClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<ApiClient> apiClientProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory(
        module, apiClientProvider);
  }

  /** Proxies {@link LanravoApplicationModule#provideLanravoApi(ApiClient)}. */
  public static LanravoApi proxyProvideLanravoApi(
      LanravoApplicationDelegate.LanravoApplicationModule instance, ApiClient apiClient) {
    return Preconditions.checkNotNull(
        instance.provideLanravoApi(apiClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
