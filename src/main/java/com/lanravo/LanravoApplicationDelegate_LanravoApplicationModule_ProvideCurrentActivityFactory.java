/*
 * Hands out whatever Activity the module's provideCurrentActivity returns and needs no other
 * dependency. Unlike the other factories, it has no non-null check: get and
 * proxyProvideCurrentActivity are both @Nullable and pass a null straight through, so consumers
 * must handle it.
 */
package com.lanravo;

import android.app.Activity;
import android.support.annotation.Nullable;

import dagger.internal.Factory;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory
    implements Factory<Activity> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public Activity get() {
    // Asked again on every get with nothing stored here, so the result is the module's answer at
    // call time.
    return module.provideCurrentActivity();
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory(
        module);
  }

  /** Proxies {@link LanravoApplicationModule#provideCurrentActivity()}. */
  @Nullable
  public static Activity proxyProvideCurrentActivity(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    return instance.provideCurrentActivity();
  }
}
