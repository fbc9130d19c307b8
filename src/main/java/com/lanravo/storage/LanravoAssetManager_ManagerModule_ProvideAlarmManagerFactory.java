package com.lanravo.storage;

import android.app.AlarmManager;
import android.content.Context;
import android.support.annotation.Nullable;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies the alarm manager by delegating to the module. The provider method is @Nullable, so
 * there is no null check and a missing alarm service reaches the injection site as null.
 */
public final class LanravoAssetManager_ManagerModule_ProvideAlarmManagerFactory
    implements Factory<AlarmManager> {
  private final LanravoAssetManager.ManagerModule module;

  private final Provider<Context> contextProvider;

  public LanravoAssetManager_ManagerModule_ProvideAlarmManagerFactory(
      LanravoAssetManager.ManagerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  @Nullable
  public AlarmManager get() {
    return module.provideAlarmManager(contextProvider.get());
  }

  public static LanravoAssetManager_ManagerModule_ProvideAlarmManagerFactory create(
      LanravoAssetManager.ManagerModule module, Provider<Context> contextProvider) {
    return new LanravoAssetManager_ManagerModule_ProvideAlarmManagerFactory(module, contextProvider);
  }

  /** Proxies {@link LanravoAssetManager.ManagerModule#provideAlarmManager(Context)}. */
  @Nullable
  public static AlarmManager proxyProvideAlarmManager(
      LanravoAssetManager.ManagerModule instance, Context context) {
    return instance.provideAlarmManager(context);
  }
}
