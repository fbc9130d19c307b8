/*
 * Adapts `ControllerModule.provideReactContext` into a Dagger `Factory<ReactContext>`. Each
 * `get()` resolves the bridge from its provider and passes it to the module. The result is
 * returned without caching, so every call asks the module again. It may be null, as the
 * `@Nullable` marks state. `proxyProvideReactContext` performs the same module call with a bridge
 * supplied directly.
 */
package com.lanravo.react;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoReactNativeController_ControllerModule_ProvideReactContextFactory implements Factory<ReactContext> {
  private final LanravoReactNativeController.ControllerModule module;

  private final Provider<LanravoReactBridge> bridgeProvider;

  public LanravoReactNativeController_ControllerModule_ProvideReactContextFactory(
      LanravoReactNativeController.ControllerModule module, Provider<LanravoReactBridge> bridgeProvider) {
    this.module = module;
    this.bridgeProvider = bridgeProvider;
  }

  @Override
  @Nullable
  public ReactContext get() {
    // A null result passes straight through; callers must handle a missing context themselves.
    return module.provideReactContext(bridgeProvider.get());
  }

  public static LanravoReactNativeController_ControllerModule_ProvideReactContextFactory create(
      LanravoReactNativeController.ControllerModule module,
      Provider<LanravoReactBridge> bridgeProvider) {
    return new LanravoReactNativeController_ControllerModule_ProvideReactContextFactory(module, bridgeProvider);
  }

  @Nullable
  public static ReactContext proxyProvideReactContext(
      LanravoReactNativeController.ControllerModule instance, LanravoReactBridge bridge) {
    return instance.provideReactContext(bridge);
  }
}
