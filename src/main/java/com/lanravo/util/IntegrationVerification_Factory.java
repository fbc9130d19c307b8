/*
 * Dagger factory for IntegrationVerification. It builds the instance with the package-private
 * constructor, then resolves the Context and LanravoAssetManager providers and writes the results
 * into the fields through IntegrationVerification_MembersInjector.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntegrationVerification_Factory implements
    Factory<IntegrationVerification> {
  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public IntegrationVerification_Factory(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  @Override
  public IntegrationVerification get() {
    IntegrationVerification instance = new IntegrationVerification();
    // Each get call resolves both providers again, so each instance holds whatever the providers
    // return at that moment.
    IntegrationVerification_MembersInjector.injectMContext(instance, mContextProvider.get());
    IntegrationVerification_MembersInjector.injectMAssetManager(instance, mAssetManagerProvider.get());
    return instance;
  }

  public static IntegrationVerification_Factory create(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new IntegrationVerification_Factory(mContextProvider, mAssetManagerProvider);
  }

  /**
   * Skips injection, so mContext and mAssetManager stay null until injectMembers or the static
   * inject methods set them, and verify reads them.
   */
  public static IntegrationVerification newIntegrationVerification() {
    return new IntegrationVerification();
  }
}
