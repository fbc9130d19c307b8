/*
 * Dagger factory that yields the job scheduler wrapper by calling the module's provideScheduler.
 * Both the instance get and the static proxy reject a null result with a NullPointerException
 * carrying a fixed message, because the provider method is not marked @Nullable. No value is
 * cached here, so each get asks the module for a new result.
 */
package com.lanravo.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the job scheduler wrapper by delegating to the module. The Context is fetched from its
 * provider again on every get call.
 */
public final class LanravoAssetManager_ManagerModule_ProvideSchedulerFactory
    implements Factory<LanravoAssetManager.IJobScheduler> {
  private final LanravoAssetManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public LanravoAssetManager_ManagerModule_ProvideSchedulerFactory(
      LanravoAssetManager.ManagerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LanravoAssetManager.IJobScheduler get() {
    // Example: if provideScheduler returns null, get throws at this point instead of handing null
    // on to the injection site.
    return Preconditions.checkNotNull(
        module.provideScheduler(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoAssetManager_ManagerModule_ProvideSchedulerFactory create(
      LanravoAssetManager.ManagerModule module, Provider<Context> contextProvider) {
    // Does nothing beyond calling the constructor.
    return new LanravoAssetManager_ManagerModule_ProvideSchedulerFactory(module, contextProvider);
  }

  /** Proxies {@link LanravoAssetManager.ManagerModule#provideScheduler(Context)}. */
  public static LanravoAssetManager.IJobScheduler proxyProvideScheduler(
      LanravoAssetManager.ManagerModule instance, Context context) {
    // Gives code that already holds a module the same null check that get applies, without needing
    // a factory instance.
    return Preconditions.checkNotNull(
        instance.provideScheduler(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
