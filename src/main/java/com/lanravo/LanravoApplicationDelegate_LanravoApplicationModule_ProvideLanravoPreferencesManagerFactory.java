/*
 * Lazily produces the preferences manager for the injection graph: get first resolves the
 * AppComponent, then lets the module build the manager from it, and finally rejects a null. The
 * constructor and create only keep references and do no work, so parentComponentProvider is first
 * called at get, not at construction. The static proxy applies the same null check for callers
 * that already hold an AppComponent and so need no Provider.
 */
package com.lanravo;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a PreferencesManager.LanravoManager by passing the AppComponent from
 * parentComponentProvider to provideLanravoPreferencesManager. Nothing is cached here, so each get
 * asks the module again.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory
    implements Factory<PreferencesManager.LanravoManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Called once on every get; the AppComponent it returns is the only input the module receives.
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory(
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
  public PreferencesManager.LanravoManager get() {
    // The provider runs before the module, so a failure in resolving the AppComponent surfaces
    // before provideLanravoPreferencesManager is called.
    return Preconditions.checkNotNull(
        module.provideLanravoPreferencesManager(parentComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    // Only wraps the constructor, so two calls give two factories that share the same module and
    // provider.
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory(
        module, parentComponentProvider);
  }

  /**
   * Proxies {@link LanravoApplicationModule#provideLanravoPreferencesManager(AppComponent)}.
   */
  public static PreferencesManager.LanravoManager proxyProvideLanravoPreferencesManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    return Preconditions.checkNotNull(
        instance.provideLanravoPreferencesManager(parentComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
