/*
 * Fills the four `@Inject` fields of `LanravoReactNativeControllerImpl`. `injectMembers` calls
 * `get()` once on each provider, in a fixed order: bridge, package, preferences, emitter. Each
 * result is handed to a static setter that assigns the field directly, so any earlier values are
 * overwritten. Nothing here checks for null, so a provider returning null leaves that `@NonNull`
 * field null. `injectMPackage` differs from the other setters: it takes `Object` and casts to
 * `LanravoOTAPackage`, so any other type throws `ClassCastException`.
 */
package com.lanravo.react;

import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoReactNativeControllerImpl_MembersInjector implements MembersInjector<LanravoReactNativeControllerImpl> {
  private final Provider<LanravoReactBridge> mReactBridgeProvider;

  private final Provider<LanravoOTAPackage> mPackageProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<LanravoReactNativeController.ReactEmitter> mReactEmitterProvider;

  public LanravoReactNativeControllerImpl_MembersInjector(
      Provider<LanravoReactBridge> mReactBridgeProvider,
      Provider<LanravoOTAPackage> mPackageProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<LanravoReactNativeController.ReactEmitter> mReactEmitterProvider) {
    this.mReactBridgeProvider = mReactBridgeProvider;
    this.mPackageProvider = mPackageProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mReactEmitterProvider = mReactEmitterProvider;
  }

  public static MembersInjector<LanravoReactNativeControllerImpl> create(
      Provider<LanravoReactBridge> mReactBridgeProvider,
      Provider<LanravoOTAPackage> mPackageProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<LanravoReactNativeController.ReactEmitter> mReactEmitterProvider) {
    return new LanravoReactNativeControllerImpl_MembersInjector(mReactBridgeProvider, mPackageProvider, mLanravoPreferencesProvider, mReactEmitterProvider);
  }

  /**
   * Each provider is resolved at injection time, so the controller keeps fixed instances rather
   * than providers.
   */
  @Override
  public void injectMembers(LanravoReactNativeControllerImpl instance) {
    injectMReactBridge(instance, mReactBridgeProvider.get());
    injectMPackage(instance, mPackageProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    injectMReactEmitter(instance, mReactEmitterProvider.get());
  }

  public static void injectMReactBridge(LanravoReactNativeControllerImpl instance,
      LanravoReactBridge mReactBridge) {
    instance.mReactBridge = mReactBridge;
  }

  /**
   * The cast runs at assignment, so a wrong type fails here rather than at first use of the
   * package.
   */
  public static void injectMPackage(LanravoReactNativeControllerImpl instance,
      Object mPackage) {
    instance.mPackage = (LanravoOTAPackage) mPackage;
  }

  public static void injectMLanravoPreferences(LanravoReactNativeControllerImpl instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMReactEmitter(LanravoReactNativeControllerImpl instance,
      LanravoReactNativeController.ReactEmitter mReactEmitter) {
    instance.mReactEmitter = mReactEmitter;
  }
}
