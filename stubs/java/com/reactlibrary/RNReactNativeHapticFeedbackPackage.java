/*
 * Stand-in for react-native-haptic-feedback's RNReactNativeHapticFeedbackPackage
 * (React Native cannot load on the JVM, so neither can this package).
 * Its modules and views serve the JavaScript side, which does not run here, so it offers none.
 */
package com.reactlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class RNReactNativeHapticFeedbackPackage implements ReactPackage {

    public RNReactNativeHapticFeedbackPackage() {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
