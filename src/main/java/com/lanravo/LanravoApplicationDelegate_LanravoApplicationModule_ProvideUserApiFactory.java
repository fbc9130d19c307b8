/*
 * Adapts the module's provideUserApi to Dagger's Factory interface in the same way as the
 * LanravoApi factory. get draws an ApiClient from the provider, hands it to the module and rejects
 * a null UserApi. The static proxy does this with an ApiClient supplied by the caller.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the UserApi of the ApiClient given by apiClientProvider. Nothing is cached here, so each
 * get asks the provider and the module again.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory
    implements Factory<UserApi> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * This provider is queried anew on each get, so two gets may see different clients unless the
   * component's provider caches one.
   */
  private final Provider<ApiClient> apiClientProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<ApiClient> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public UserApi get() {
    // The provider is asked before the module runs, so a failure while building the ApiClient
    // surfaces before provideUserApi is called.
    return Preconditions.checkNotNull(
        module.provideUserApi(apiClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<ApiClient> apiClientProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory(
        module, apiClientProvider);
  }

  /** Proxies {@link LanravoApplicationModule#provideUserApi(ApiClient)}. */
  public static UserApi proxyProvideUserApi(
      LanravoApplicationDelegate.LanravoApplicationModule instance, ApiClient apiClient) {
    return Preconditions.checkNotNull(
        instance.provideUserApi(apiClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
