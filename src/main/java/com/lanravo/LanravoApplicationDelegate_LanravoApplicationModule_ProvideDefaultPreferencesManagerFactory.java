/*
 * Supplies PreferencesManager.DefaultManager to the Dagger graph. Each get first asks
 * parentComponentProvider for the AppComponent, hands it to the module's
 * provideDefaultPreferencesManager, and refuses a null result. Whether one manager is shared
 * depends on how the component wraps this factory, not on anything done here.
 */
package com.lanravo;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a PreferencesManager.DefaultManager by passing the AppComponent from
 * parentComponentProvider to provideDefaultPreferencesManager. Nothing is cached here, so each get
 * asks the module again.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory
    implements Factory<PreferencesManager.DefaultManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Held as a Provider rather than the component itself, so the AppComponent is fetched only when
   * get runs, not when the factory is built.
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  /**
   * A null from the module becomes a NullPointerException with this message instead of being
   * passed on.
   */
  @Override
  public PreferencesManager.DefaultManager get() {
    // The component is fetched anew on each call, before the module is asked.
    return Preconditions.checkNotNull(
        module.provideDefaultPreferencesManager(parentComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor; unlike a factory with no inputs it keeps no shared instance, since
   * each one binds its own module and provider.
   */
  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory(
        module, parentComponentProvider);
  }

  /**
   * Proxies {@link LanravoApplicationModule#provideDefaultPreferencesManager(AppComponent)}.
   */
  public static PreferencesManager.DefaultManager proxyProvideDefaultPreferencesManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    // For callers that already hold the module and the component; it applies the same null check
    // as get.
    return Preconditions.checkNotNull(
        instance.provideDefaultPreferencesManager(parentComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
