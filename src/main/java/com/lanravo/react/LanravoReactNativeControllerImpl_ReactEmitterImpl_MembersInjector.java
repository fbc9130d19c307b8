/*
 * Sets the `ReactContext` provider on an existing `ReactEmitterImpl` without resolving it. The
 * emitter can then fetch a current context at each emit. Repeated injection simply replaces the
 * stored provider.
 */
package com.lanravo.react;

import com.facebook.react.bridge.ReactContext;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoReactNativeControllerImpl_ReactEmitterImpl_MembersInjector implements MembersInjector<LanravoReactNativeControllerImpl.ReactEmitterImpl> {
  private final Provider<ReactContext> mReactContextProvider;

  public LanravoReactNativeControllerImpl_ReactEmitterImpl_MembersInjector(
      Provider<ReactContext> mReactContextProvider) {
    this.mReactContextProvider = mReactContextProvider;
  }

  public static MembersInjector<LanravoReactNativeControllerImpl.ReactEmitterImpl> create(
      Provider<ReactContext> mReactContextProvider) {
    return new LanravoReactNativeControllerImpl_ReactEmitterImpl_MembersInjector(mReactContextProvider);
  }

  @Override
  public void injectMembers(LanravoReactNativeControllerImpl.ReactEmitterImpl instance) {
    // No `get()` call happens here, so injection succeeds even while no React context is
    // available.
    injectMReactContext(instance, mReactContextProvider);
  }

  public static void injectMReactContext(LanravoReactNativeControllerImpl.ReactEmitterImpl instance,
      Provider<ReactContext> mReactContext) {
    instance.mReactContext = mReactContext;
  }
}
