package com.lanravo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the application context from the module. It takes no inputs; the component wraps it in
 * a DoubleCheck, so one context is handed out.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory
    implements Factory<Context> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  /**
   * A null from the module becomes a NullPointerException with this message instead of being
   * passed on.
   */
  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory(
        module);
  }

  /** Proxies {@link LanravoApplicationModule#provideContext()}. */
  public static Context proxyProvideContext(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
