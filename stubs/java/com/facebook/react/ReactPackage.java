/*
 * Stand-in for React Native's ReactPackage (the real engine needs native code that cannot load on
 * the JVM): a set of native modules and view managers, created when ReactInstanceManager makes its
 * context.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
