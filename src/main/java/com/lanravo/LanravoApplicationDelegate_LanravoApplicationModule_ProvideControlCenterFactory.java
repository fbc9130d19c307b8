/*
 * Wraps the module's provideControlCenter as a Dagger Factory, so a LanravoControlCenter can be
 * requested on demand. proxyProvideControlCenter offers the same call for a Context the caller
 * already has. Both paths reject a null result.
 */
package com.lanravo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a LanravoControlCenter from the Context given by contextProvider. Each get asks the
 * provider and the module again, and nothing is cached here.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory
    implements Factory<LanravoControlCenter> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LanravoControlCenter get() {
    // contextProvider.get runs before the module. If it throws, provideControlCenter is not
    // called, and a null from the module becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideControlCenter(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor. Neither checks its arguments, so a null module or provider only fails
   * on the first get.
   */
  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module, Provider<Context> contextProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory(
        module, contextProvider);
  }

  /** Proxies {@link LanravoApplicationModule#provideControlCenter(Context)}. */
  public static LanravoControlCenter proxyProvideControlCenter(
      LanravoApplicationDelegate.LanravoApplicationModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideControlCenter(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
