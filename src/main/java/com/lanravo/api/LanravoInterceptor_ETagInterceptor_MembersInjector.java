/*
 * Dagger members injector that sets the two injected fields of an existing ETagInterceptor.
 * injectMembers reads both providers and delegates to the static setters, which the factory also
 * calls directly after constructing an instance.
 */
package com.lanravo.api;

import com.lanravo.api.LanravoInterceptor.ETagInterceptor;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class LanravoInterceptor_ETagInterceptor_MembersInjector implements MembersInjector<ETagInterceptor> {
  private final Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public LanravoInterceptor_ETagInterceptor_MembersInjector(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mLanravoManagerProvider = mLanravoManagerProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  @Override
  public void injectMembers(ETagInterceptor instance) {
    // Providers are read on each call, in this order; if the second one throws, the first field
    // stays set and the second stays unset.
    injectMLanravoManager(instance, mLanravoManagerProvider.get());
    injectMAssetManager(instance, mAssetManagerProvider.get());
  }

  public static MembersInjector<ETagInterceptor> create(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new LanravoInterceptor_ETagInterceptor_MembersInjector(mLanravoManagerProvider, mAssetManagerProvider);
  }

  public static void injectMLanravoManager(ETagInterceptor instance,
      PreferencesManager.LanravoManager mLanravoManager) {
    // A direct field write, possible because this class shares the package with ETagInterceptor
    // and the field has default access; the value is stored without any check.
    instance.mLanravoManager = mLanravoManager;
  }

  public static void injectMAssetManager(ETagInterceptor instance, LanravoAssetManager mAssetManager) {
    instance.mAssetManager = mAssetManager;
  }
}
