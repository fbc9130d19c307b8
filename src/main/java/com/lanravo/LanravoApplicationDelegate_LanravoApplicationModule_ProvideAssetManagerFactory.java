/*
 * Wraps the module's provideAssetManager as a Dagger Factory<LanravoAssetManager>. Construction
 * only stores the module and the AppComponent provider, and all the work happens in get.
 * proxyProvideAssetManager lets a caller that already holds an AppComponent reach the same method
 * without a provider, with the same null check.
 */
package com.lanravo;

import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a LanravoAssetManager by passing the AppComponent from parentComponentProvider to
 * provideAssetManager. Nothing is cached here, so each get asks the module again.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory
    implements Factory<LanravoAssetManager> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * Read only inside get and never in the constructor, so building this factory does not touch the
   * component.
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  @Override
  public LanravoAssetManager get() {
    // If provideAssetManager returns null, checkNotNull throws a NullPointerException with the
    // message below instead of handing null to the caller.
    return Preconditions.checkNotNull(
        module.provideAssetManager(parentComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor, and just as unchecked: a null argument is accepted here and fails
   * only on the first get.
   */
  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory(
        module, parentComponentProvider);
  }

  /**
   * Proxies {@link LanravoApplicationModule#provideAssetManager(AppComponent)}.
   */
  public static LanravoAssetManager proxyProvideAssetManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    return Preconditions.checkNotNull(
        instance.provideAssetManager(parentComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
