/*
 * Serves as the app-side controller for React Native, tying together the bridge, the OTA package,
 * preferences and an event emitter. `inject` builds a subcomponent from the application component
 * and fills the four `@Inject` fields. Every other method dereferences those fields, so `inject`
 * must run first. Most methods forward straight to the bridge or the package.
 * `getReactInstanceManager` chains them: it takes the bundle path from the package, has the bridge
 * build the manager, then runs bundle authentication in the production environment. Events reach
 * JavaScript through `ReactEmitterImpl`, which looks up the React context at each emit.
 */
package com.lanravo.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.PreferencesManager;

import javax.inject.Inject;
import javax.inject.Provider;

public class LanravoReactNativeControllerImpl implements LanravoReactNativeController {
	
	/**
	 * Event name emitted with a null payload whenever `onReactContextInitialized` runs.
	 */
	private static final String REQUEST_LAUNCH_DATA = "RequestLaunchData";
	
	/**
	 * Holds the subcomponent built by `inject`; it stays null until then.
	 */
	@VisibleForTesting
	Component mControllerComponent;
	
	@Inject
	@NonNull
	LanravoReactBridge mReactBridge;
	
	@Inject
	@NonNull
	LanravoOTAPackage mPackage;
	
	@Inject
	@NonNull
	PreferencesManager.LanravoManager mLanravoPreferences;
	
	@Inject
	@NonNull
	ReactEmitter mReactEmitter;

	/**
	 * Method called to immediately initialize the controller and it's dependencies.
	 * @param parentComponent the parent component that was created by the application delegate
	 * @param controller the controller instance to inject into
	 */
	@Override
	public void inject(LanravoApplicationDelegate.AppComponent parentComponent,
	                   LanravoReactNativeController controller) {
		// A new `ControllerModule` and component are built on every call, so calling `inject`
		// again replaces the component and re-fills all four fields.
		mControllerComponent = parentComponent.lanravoReactNativeBuilder()
				.lanravoReactNativeController(controller)
				.controllerModule(new ControllerModule())
				.build();
		// Until this line runs, the `@NonNull` fields below are actually null, and any forwarding
		// method would throw `NullPointerException`.
		mControllerComponent.inject(this);
	}
	
	@Override
	public void releaseStaleAssets() {
		mPackage.releaseStaleAssets();
	}
    
    @Override
    @NonNull
    public ReactInstanceManager getReactInstanceManager() {
        final String bundlePath = mPackage.getJsBundlePath();
        ReactInstanceManager manager = mReactBridge.getReactInstanceManager(bundlePath, this);
	    // Runs after the bridge has built the manager, and only when preferences report the
	    // production environment; elsewhere the bundle is used without this step.
	    handleJsBundleFileAuthentication();
	    return manager;
    }
	
	private void handleJsBundleFileAuthentication() {
		if (mLanravoPreferences.isProductionEnvironment()) {
			mPackage.handleJsBundleFileAuthentication();
		}
	}

    /** begin LanravoReactNativeController interface */
    
    @Override
    public void onReactContextInitialized(ReactContext context) {
        // The received context is not used; only the fixed event is sent.
        emit(REQUEST_LAUNCH_DATA);
    }
	
	@Override
    public void setupReactRootView(@Nullable Bundle initialProps) {
        mReactBridge.setupReactRootView(initialProps);
    }
	
	@Override
	@NonNull
	public String getThemeJsonString() {
		return mPackage.getThemeJsonString();
	}
	
	@Override
    public boolean useDeveloperSupport() {
	    return mReactBridge.useDeveloperSupport();
    }

	@Override
	public void updateOTAPackage(boolean reloadWhileInUse) {
		mPackage.update(reloadWhileInUse);
	}
	
	@Override
    public void updatePayPalContext() {
        mReactBridge.updatePayPalContext();
    }
	
	@Override
	public void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
		mReactBridge.handlePayPalActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
		mReactBridge.onBillingPackageActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	@NonNull
	public Source getJsBundleSource() {
		return mPackage.getJsBundleSource();
	}
	
	@Override
	@NonNull
	public Source getThemeSource() {
		return mPackage.getThemeSource();
	}
	
	@Override
	@NonNull
	public String getOTAVersion() {
		return mPackage.getOTAVersion();
	}
	
	@Override
	public void onLaunchDataUpdated(String version) {
		mPackage.onLaunchDataUpdated(version);
	}
	
	@Override
	public void emit(String eventName) {
		// Sends a null payload, so JavaScript listeners get the event name with no argument.
		mReactEmitter.emit(eventName, null);
	}
	
	@Override
	public void emit(String eventName, boolean param) {
		mReactEmitter.emit(eventName, param);
	}
	
	@Override
	public void emit(String eventName, String param) {
		mReactEmitter.emit(eventName, param);
	}
	
	@Override
	public void emit(String eventName, ReadableMap param) {
		mReactEmitter.emit(eventName, param);
	}
	
	// endregion
	
	@LanravoReactNativeScope
	public static class ReactEmitterImpl implements ReactEmitter {
		
		/**
		 * A provider, not a context, so the context is looked up at each emit and the emitter can
		 * exist before React has started.
		 */
		@Inject
		@Nullable
		Provider<ReactContext> mReactContext;
		
		@Inject
		ReactEmitterImpl() {}
		
		@Override
		public void emit(String eventName, @Nullable Object param) {
			// TODO: use lanravo error handling here
			try {
				// If the provider is unset or yields null, the resulting `NullPointerException` is
				// caught and printed. The event is then dropped without the caller being told.
				mReactContext.get()
						.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
						.emit(eventName, param);
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Values returned by `getJsBundleSource` and `getThemeSource`.
	 */
	public enum Source {
		LOCAL, ASSETS, RAW, OTA, NONE
	}
}
