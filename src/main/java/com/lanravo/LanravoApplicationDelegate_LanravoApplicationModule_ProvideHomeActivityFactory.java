package com.lanravo;

import android.support.annotation.Nullable;

import com.lanravo.activity.home.HomeActivity;

import dagger.internal.Factory;

/**
 * Takes no inputs and has no null check: the module reports whichever HomeActivity is registered
 * at the moment of each get, or null when there is none.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory
    implements Factory<HomeActivity> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public HomeActivity get() {
    return module.provideHomeActivity();
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory(
        module);
  }

  /** Proxies {@link LanravoApplicationModule#provideHomeActivity()}. */
  @Nullable
  public static HomeActivity proxyProvideHomeActivity(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    return instance.provideHomeActivity();
  }
}
