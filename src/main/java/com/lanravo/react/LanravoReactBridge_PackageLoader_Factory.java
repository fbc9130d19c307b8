/*
 * Builds a ready-to-use `LanravoReactBridge.PackageLoader` for Dagger. `get()` creates an empty
 * loader, then fills its three fields through the static setters of the matching members injector.
 * Context and preferences are resolved once, at `get()` time. The Activity provider itself is
 * stored, so the loader obtains the Activity only when it later calls `get()` on it. `create`
 * wraps the three providers for reuse, and each `get()` call yields a new loader.
 */
package com.lanravo.react;

import android.app.Activity;
import android.content.Context;

import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanravoReactBridge_PackageLoader_Factory implements Factory<LanravoReactBridge.PackageLoader> {
  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<Activity> mActivityProvider;

  public LanravoReactBridge_PackageLoader_Factory(Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider, Provider<Activity> mActivityProvider) {
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mActivityProvider = mActivityProvider;
  }

  @Override
  public LanravoReactBridge.PackageLoader get() {
    // The loader starts with every injectable field unset, so the three setters below must all run
    // before it is handed out.
    LanravoReactBridge.PackageLoader instance = new LanravoReactBridge.PackageLoader();
    LanravoReactBridge_PackageLoader_MembersInjector.injectMContext(instance, mContextProvider.get());
    LanravoReactBridge_PackageLoader_MembersInjector.injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    // Passes the provider rather than calling `get()`, so no Activity has to exist when the loader
    // is built.
    LanravoReactBridge_PackageLoader_MembersInjector.injectMActivity(instance, mActivityProvider);
    return instance;
  }

  public static LanravoReactBridge_PackageLoader_Factory create(Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider, Provider<Activity> mActivityProvider) {
    return new LanravoReactBridge_PackageLoader_Factory(mContextProvider, mLanravoPreferencesProvider, mActivityProvider);
  }

  /**
   * Returns a loader whose context, preferences and Activity provider are all still null until
   * something injects them.
   */
  public static LanravoReactBridge.PackageLoader newPackageLoader() {
    return new LanravoReactBridge.PackageLoader();
  }
}
