/*
 * Stand-in for react-native-billing's InAppBillingBridgePackage (React Native cannot load on the
 * JVM, so neither can this package). No billing service is reached from here: its one module,
 * "InAppBillingBridge", takes no purchase, so nothing is ever paid.
 */
package com.idehub.Billing;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingBridgePackage implements ReactPackage {

    public InAppBillingBridgePackage() {
    }

    /**
     * No purchase screen is ever opened here, so no billing result arrives.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new InAppBillingBridgeModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    static class InAppBillingBridgeModule extends ReactContextBaseJavaModule {

        InAppBillingBridgeModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "InAppBillingBridge";
        }
    }
}
