/*
 * Builds `ReactEmitterImpl` instances for Dagger. `get()` creates the emitter and stores the
 * `ReactContext` provider in it unresolved. The context is then looked up at each emit, so an
 * emitter can be built before any React context exists.
 */
package com.lanravo.react;

import com.facebook.react.bridge.ReactContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory implements Factory<LanravoReactNativeControllerImpl.ReactEmitterImpl> {
  private final Provider<ReactContext> mReactContextProvider;

  public LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory(
      Provider<ReactContext> mReactContextProvider) {
    this.mReactContextProvider = mReactContextProvider;
  }

  @Override
  public LanravoReactNativeControllerImpl.ReactEmitterImpl get() {
    LanravoReactNativeControllerImpl.ReactEmitterImpl instance = new LanravoReactNativeControllerImpl.ReactEmitterImpl();
    // Stores the provider itself; calling `get()` here would pin one context for the emitter's
    // lifetime.
    LanravoReactNativeControllerImpl_ReactEmitterImpl_MembersInjector.injectMReactContext(instance, mReactContextProvider);
    return instance;
  }

  public static LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory create(
      Provider<ReactContext> mReactContextProvider) {
    return new LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory(mReactContextProvider);
  }

  /**
   * Returns an emitter with no provider set, so its `emit` hits a null provider, catches the
   * exception and drops the event.
   */
  public static LanravoReactNativeControllerImpl.ReactEmitterImpl newReactEmitterImpl() {
    return new LanravoReactNativeControllerImpl.ReactEmitterImpl();
  }
}
