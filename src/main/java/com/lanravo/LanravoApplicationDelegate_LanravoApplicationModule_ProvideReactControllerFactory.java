/*
 * Adapts the module's provideReactController to Dagger's Factory interface by passing it the
 * parent AppComponent. get fetches that component from its provider each time and null-checks what
 * the module returns. The static proxy does the same with a component passed in directly, and
 * create only wraps the constructor.
 */
package com.lanravo;

import com.lanravo.react.LanravoReactNativeController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a LanravoReactNativeController by passing the AppComponent from parentComponentProvider
 * to provideReactController. Nothing is cached here, so each get asks the module again.
 */
public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory
    implements Factory<LanravoReactNativeController> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  /**
   * The field holds a Provider, not the AppComponent itself, so the component is requested only
   * when get runs, not when the factory is constructed.
   */
  private final Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    this.module = module;
    this.parentComponentProvider = parentComponentProvider;
  }

  @Override
  public LanravoReactNativeController get() {
    // A null controller from the module surfaces here as a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideReactController(parentComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module,
      Provider<LanravoApplicationDelegate.AppComponent> parentComponentProvider) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory(
        module, parentComponentProvider);
  }

  /**
   * Proxies {@link LanravoApplicationModule#provideReactController(AppComponent)}.
   */
  public static LanravoReactNativeController proxyProvideReactController(
      LanravoApplicationDelegate.LanravoApplicationModule instance,
      LanravoApplicationDelegate.AppComponent parentComponent) {
    return Preconditions.checkNotNull(
        instance.provideReactController(parentComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
