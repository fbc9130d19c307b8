/*
 * Supplies a HomeActivity.CognitoLifecycleOwner by collecting five dependencies from their
 * providers and passing them to the module's provideCognitoLifecycle. The constructor and create
 * only keep the module and the five providers, and nothing is fetched until get runs. Each get
 * asks every provider again because no result is kept here. proxyProvideCognitoLifecycle takes the
 * five values directly, for callers that already hold them, and applies the same non-null check.
 */
package com.lanravo;

import android.content.Context;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory
    implements Factory<HomeActivity.CognitoLifecycleOwner> {
  /**
   * Does the actual construction in provideCognitoLifecycle; this class adds only the provider
   * lookups and the null check.
   */
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<LocationUtils> locationUtilsProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoManagerProvider;

  private final Provider<PreferencesManager.UserManager> userManagerProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  /**
   * Each parameter has a distinct type, LanravoManager and UserManager included, so a call site
   * with swapped arguments fails to compile instead of wiring the wrong dependency. Nothing is
   * called here, so the constructor cannot fail because a dependency is unavailable.
   */
  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LocationUtils> locationUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider,
      Provider<PreferencesManager.UserManager> userManagerProvider,
      Provider<DeviceUtils> deviceUtilsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.locationUtilsProvider = locationUtilsProvider;
    this.lanravoManagerProvider = lanravoManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
  }

  /**
   * Providers are called in argument order: context, location, Lanravo preferences, user
   * preferences, device. If one throws, the later ones are not called and the module is not
   * reached. A null result from the module becomes a NullPointerException with the given message.
   */
  @Override
  public HomeActivity.CognitoLifecycleOwner get() {
    return Preconditions.checkNotNull(
        module.provideCognitoLifecycle(
            contextProvider.get(),
            locationUtilsProvider.get(),
            lanravoManagerProvider.get(),
            userManagerProvider.get(),
            deviceUtilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Passes its arguments to the constructor in the same order and checks none of them, so a null
   * provider is accepted and only throws when get dereferences it.
   */
  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory
      create(
          LanravoApplicationDelegate.LanravoApplicationModule module,
          Provider<Context> contextProvider,
          Provider<LocationUtils> locationUtilsProvider,
          Provider<PreferencesManager.LanravoManager> lanravoManagerProvider,
          Provider<PreferencesManager.UserManager> userManagerProvider,
          Provider<DeviceUtils> deviceUtilsProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory(
        module,
        contextProvider,
        locationUtilsProvider,
        lanravoManagerProvider,
        userManagerProvider,
        deviceUtilsProvider);
  }

  /**
   * Proxies {@link LanravoApplicationModule#provideCognitoLifecycle(Context, LocationUtils,
   * LanravoManager, UserManager, DeviceUtils)}.
   */
  public static HomeActivity.CognitoLifecycleOwner proxyProvideCognitoLifecycle(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      Context context,
      LocationUtils locationUtils,
      PreferencesManager.LanravoManager lanravoManager,
      PreferencesManager.UserManager userManager,
      DeviceUtils deviceUtils) {
    // The caller has already resolved the five values, so provider order and provider failures are
    // the caller's concern. Only the null check on the module's result remains.
    return Preconditions.checkNotNull(
        instance.provideCognitoLifecycle(
            context, locationUtils, lanravoManager, userManager, deviceUtils),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
