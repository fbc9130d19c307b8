/*
 * Dagger members injector for IntegrationVerification that resolves the Context and
 * LanravoAssetManager providers and assigns the results to the package-private fields.
 * injectMembers resolves both providers on every call, and IntegrationVerification_Factory also
 * uses the two static inject methods after construction.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.storage.LanravoAssetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntegrationVerification_MembersInjector implements
    MembersInjector<IntegrationVerification> {
  private final Provider<Context> mContextProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public IntegrationVerification_MembersInjector(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  public static MembersInjector<IntegrationVerification> create(Provider<Context> mContextProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new IntegrationVerification_MembersInjector(mContextProvider, mAssetManagerProvider);
  }

  @Override
  public void injectMembers(IntegrationVerification instance) {
    injectMContext(instance, mContextProvider.get());
    injectMAssetManager(instance, mAssetManagerProvider.get());
  }

  public static void injectMContext(IntegrationVerification instance, Context mContext) {
    // A plain field write with no check, so a null from a provider is stored as null.
    instance.mContext = mContext;
  }

  public static void injectMAssetManager(IntegrationVerification instance,
      LanravoAssetManager mAssetManager) {
    // Same direct write for the asset manager, which only the backup-rule check reads.
    instance.mAssetManager = mAssetManager;
  }
}
