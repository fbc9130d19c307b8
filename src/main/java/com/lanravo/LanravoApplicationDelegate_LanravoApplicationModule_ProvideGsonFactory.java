package com.lanravo;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the module's Gson. Each get asks the module again, which builds a new Gson; the
 * component wraps this factory in a DoubleCheck so one instance is shared.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory
    implements Factory<Gson> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  /**
   * A null from the module becomes a NullPointerException with this message instead of being
   * passed on.
   */
  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.provideGson(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory(
        module);
  }

  /** Proxies {@link LanravoApplicationModule#provideGson()}. */
  public static Gson proxyProvideGson(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideGson(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
