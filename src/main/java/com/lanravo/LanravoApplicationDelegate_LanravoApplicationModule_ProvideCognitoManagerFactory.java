/*
 * Builds a CognitoTrackManager through the module's provideCognitoManager. It feeds that method
 * the same five dependency types, in the same order, that the CognitoLifecycle factory uses. The
 * constructor only records the module and the providers, while get resolves all five and calls the
 * module each time, keeping nothing between calls. proxyProvideCognitoManager is the route without
 * providers, for callers that already hold the five values.
 */
package com.lanravo;

import android.content.Context;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory
    implements Factory<CognitoTrackManager> {
  /**
   * Supplies the actual CognitoTrackManager; this class only gathers the arguments and rejects a
   * null result.
   */
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<LocationUtils> locationUtilsProvider;

  private final Provider<PreferencesManager.LanravoManager> lanravoManagerProvider;

  private final Provider<PreferencesManager.UserManager> userManagerProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  /**
   * Only stores references and calls no provider, so problems with a dependency show up in get and
   * never at construction. Because the five types differ, a misordered call does not compile.
   */
  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory(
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
   * preferences, device. If one throws, the later ones are skipped and the module is not called. A
   * null result becomes a NullPointerException with the given message.
   */
  @Override
  public CognitoTrackManager get() {
    return Preconditions.checkNotNull(
        module.provideCognitoManager(
            contextProvider.get(),
            locationUtilsProvider.get(),
            lanravoManagerProvider.get(),
            userManagerProvider.get(),
            deviceUtilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Delegates straight to the constructor with the arguments in the same order. Like the
   * constructor, it accepts null providers, which fail only once get calls them.
   */
  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<Context> contextProvider,
      Provider<LocationUtils> locationUtilsProvider,
      Provider<PreferencesManager.LanravoManager> lanravoManagerProvider,
      Provider<PreferencesManager.UserManager> userManagerProvider,
      Provider<DeviceUtils> deviceUtilsProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory(
        module,
        contextProvider,
        locationUtilsProvider,
        lanravoManagerProvider,
        userManagerProvider,
        deviceUtilsProvider);
  }

  /**
   * Proxies {@link LanravoApplicationModule#provideCognitoManager(Context, LocationUtils,
   * LanravoManager, UserManager, DeviceUtils)}.
   */
  public static CognitoTrackManager proxyProvideCognitoManager(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      Context context,
      LocationUtils locationUtils,
      PreferencesManager.LanravoManager lanravoManager,
      PreferencesManager.UserManager userManager,
      DeviceUtils deviceUtils) {
    // The caller supplies the five values, so no provider is involved. As in get, a null from
    // provideCognitoManager becomes a NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideCognitoManager(
            context, locationUtils, lanravoManager, userManager, deviceUtils),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
