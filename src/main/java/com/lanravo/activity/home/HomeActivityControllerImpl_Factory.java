/*
 * Builds HomeActivityControllerImpl instances: get() calls the empty constructor and then sets
 * mReactController from the provider, pulling a value on each call.
 */
package com.lanravo.activity.home;

import com.lanravo.react.LanravoReactNativeController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeActivityControllerImpl_Factory implements Factory<HomeActivityControllerImpl> {
  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  public HomeActivityControllerImpl_Factory(Provider<LanravoReactNativeController> mReactControllerProvider) {  
    this.mReactControllerProvider = mReactControllerProvider;
  }

  @Override
  public HomeActivityControllerImpl get() {  
    HomeActivityControllerImpl instance = new HomeActivityControllerImpl();
    // The provider is asked at every get(), so each instance receives whatever that binding yields
    // at that moment.
    HomeActivityControllerImpl_MembersInjector.injectMReactController(instance, mReactControllerProvider.get());
    return instance;
  }

  public static HomeActivityControllerImpl_Factory create(Provider<LanravoReactNativeController> mReactControllerProvider) {  
    return new HomeActivityControllerImpl_Factory(mReactControllerProvider);
  }

  /**
   * Returns an instance with mReactController still unset, so it must be injected before use.
   */
  public static HomeActivityControllerImpl newHomeActivityControllerImpl() {  
    return new HomeActivityControllerImpl();
  }
}
