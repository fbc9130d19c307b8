package com.lanravo.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.lanravo.LanravoApplicationDelegate;

import dagger.Binds;
import dagger.BindsInstance;
import dagger.Provides;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * The SDK's side of React Native: builds the instance manager and root view through the bridge,
 * keeps the OTA bundle and theme, and emits device events to the JS side. It also listens for the
 * React context, so it can ask JS for its launch data once the context is ready.
 */
public interface LanravoReactNativeController extends
        LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoReactNativeController>,
        ReactInstanceManager.ReactInstanceEventListener {

    /**
     * Deletes downloaded bundle and theme files older than this SDK version.
     */
    void releaseStaleAssets();

    /**
     * The process's one instance manager, built on first use with the current bundle.
     */
    @NonNull
    ReactInstanceManager getReactInstanceManager();

    /**
     * Moves the root view into the current activity's react_container, starting the React
     * application with launch options built from the extras when no view exists yet.
     */
    void setupReactRootView(@Nullable Bundle initialProps);

    @NonNull
    String getThemeJsonString();

    boolean useDeveloperSupport();

    /**
     * Checks for a new OTA bundle and theme; a forced update downloads at once.
     */
    void updateOTAPackage(boolean reloadWhileInUse);

    void updatePayPalContext();

    void handlePayPalActivityResult(int requestCode, int resultCode, Intent data);

    void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data);

    @NonNull
    LanravoReactNativeControllerImpl.Source getJsBundleSource();

    @NonNull
    LanravoReactNativeControllerImpl.Source getThemeSource();

    @NonNull
    String getOTAVersion();

    /**
     * Told by the JS side which bundle version it runs.
     */
    void onLaunchDataUpdated(String version);

    /**
     * Emits a device event to the JS side; the forms differ only in the event's data.
     */
    void emit(String eventName);

    void emit(String eventName, boolean param);

    void emit(String eventName, String param);

    void emit(String eventName, ReadableMap param);

    /**
     * Sends one device event to the JS side of the current React context.
     */
    interface ReactEmitter {
        void emit(String eventName, @Nullable Object param);
    }

    /**
     * Scope of the bindings that live as long as the controller's component: the bridge, its
     * package loader, the OTA package and the emitter.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface LanravoReactNativeScope {
    }

    @LanravoReactNativeScope
    @Subcomponent(modules = {ControllerModule.class, AbstractModule.class})
    interface Component {
        void inject(LanravoReactNativeControllerImpl impl);

        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder lanravoReactNativeController(LanravoReactNativeController controller);

            Builder controllerModule(ControllerModule module);

            Component build();
        }
    }

    @dagger.Module
    class ControllerModule {
        public ControllerModule() {
        }

        /**
         * Unscoped: each call reads the bridge's instance manager again, so the emitter always
         * reaches the context that is current. Null until the manager exists and has created its
         * context.
         */
        @Provides
        @Nullable
        ReactContext provideReactContext(LanravoReactBridge bridge) {
            if (bridge.mReactInstanceManager == null) {
                return null;
            }
            return bridge.mReactInstanceManager.getCurrentReactContext();
        }
    }

    @dagger.Module
    abstract class AbstractModule {
        @LanravoReactNativeScope
        @Binds
        abstract ReactEmitter bindReactEmitter(LanravoReactNativeControllerImpl.ReactEmitterImpl emitter);
    }
}
