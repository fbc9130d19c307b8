/*
 * Dagger factory for ETagInterceptor: get() constructs an instance with the no-argument
 * constructor, then fills its two injected fields from the providers by reusing the static helpers
 * of the members injector.
 */
package com.lanravo.api;

import com.lanravo.api.LanravoInterceptor.ETagInterceptor;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class LanravoInterceptor_ETagInterceptor_Factory implements Factory<ETagInterceptor> {
  private final Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider;

  private final Provider<LanravoAssetManager> mAssetManagerProvider;

  public LanravoInterceptor_ETagInterceptor_Factory(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    this.mLanravoManagerProvider = mLanravoManagerProvider;
    this.mAssetManagerProvider = mAssetManagerProvider;
  }

  @Override
  public ETagInterceptor get() {
    // The factory caches nothing, so each get() returns a new instance and asks both providers
    // again.
    ETagInterceptor instance = newETagInterceptor();
    LanravoInterceptor_ETagInterceptor_MembersInjector.injectMLanravoManager(instance, mLanravoManagerProvider.get());
    LanravoInterceptor_ETagInterceptor_MembersInjector.injectMAssetManager(instance, mAssetManagerProvider.get());
    return instance;
  }

  public static LanravoInterceptor_ETagInterceptor_Factory create(
      Provider<PreferencesManager.LanravoManager> mLanravoManagerProvider,
      Provider<LanravoAssetManager> mAssetManagerProvider) {
    return new LanravoInterceptor_ETagInterceptor_Factory(mLanravoManagerProvider, mAssetManagerProvider);
  }

  /**
   * Returns an instance whose injected fields are still null; they must be set before intercept()
   * runs, because intercept() reads mLanravoManager.
   */
  public static ETagInterceptor newETagInterceptor() {
    return new ETagInterceptor();
  }
}
