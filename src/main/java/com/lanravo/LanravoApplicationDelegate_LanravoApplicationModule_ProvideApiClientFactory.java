/*
 * Supplies an ApiClient by calling the module's provideApiClient with the AppComponent from
 * parentComponentProvider. The constructor and create only store the two references, so the
 * component is first read when get runs, and it is read again on every get. proxyProvideApiClient
 * makes the same call for a caller that already holds the component, so it skips the provider.
 */
package com.lanravo;

import com.lanravo.api.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory
    implements Factory<ApiClient> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  /**
   * The component provider runs first, so if it throws, provideApiClient is never reached. A null
   * from the module becomes a NullPointerException that carries the message below.
   */
  @Override
  public ApiClient get() {
    return Preconditions.checkNotNull(
        module.provideApiClient(parentComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only calls the constructor and checks no argument, so a null module or provider fails later,
   * when get runs.
   */
  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory(
        module, parentComponentProvider);
  }

  /**
   * Proxies {@link LanravoApplicationModule#provideApiClient(AppComponent)}.
   */
  public static ApiClient proxyProvideApiClient(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    return Preconditions.checkNotNull(
        instance.provideApiClient(parentComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
