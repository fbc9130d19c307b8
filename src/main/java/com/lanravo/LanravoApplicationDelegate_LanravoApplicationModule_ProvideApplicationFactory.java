/*
 * Adapts the module's provideApplication to Dagger's Factory interface. Both get and the static
 * proxy call the module and reject a null result; the proxy takes the module as an argument
 * instead of reading the stored field.
 */
package com.lanravo;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the Application from the module. Unscoped, so each get asks the module again.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory
    implements Factory<Application> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    // A null from provideApplication becomes a NullPointerException carrying this message, so a
    // caller never receives a null Application.
    return Preconditions.checkNotNull(
        module.provideApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory(
        module);
  }

  /** Proxies {@link LanravoApplicationModule#provideApplication()}. */
  public static Application proxyProvideApplication(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
