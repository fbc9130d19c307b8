/*
 * Fills the mReactController field of an existing HomeActivityControllerImpl from a provider,
 * either through injectMembers or through the static helper that the factory also calls.
 */
package com.lanravo.activity.home;

import com.lanravo.react.LanravoReactNativeController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivityControllerImpl_MembersInjector implements MembersInjector<HomeActivityControllerImpl> {
  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  public HomeActivityControllerImpl_MembersInjector(Provider<LanravoReactNativeController> mReactControllerProvider) {  
    this.mReactControllerProvider = mReactControllerProvider;
  }

  public static MembersInjector<HomeActivityControllerImpl> create(Provider<LanravoReactNativeController> mReactControllerProvider) {  
      return new HomeActivityControllerImpl_MembersInjector(mReactControllerProvider);
  }

  @Override
  public void injectMembers(HomeActivityControllerImpl instance) {  
    // Calls the provider each time, so injecting the same instance twice may replace its
    // controller.
    injectMReactController(instance, mReactControllerProvider.get());
  }

  /**
   * Takes Object and casts, so passing anything other than a HomeActivityControllerImpl throws
   * ClassCastException.
   */
  public static void injectMReactController(Object instance, LanravoReactNativeController mReactController) { 
    ((HomeActivityControllerImpl) instance).mReactController = mReactController;
  }

}
