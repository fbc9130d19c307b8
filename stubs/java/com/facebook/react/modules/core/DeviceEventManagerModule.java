/*
 * Stand-in for React Native's DeviceEventManagerModule (the real engine needs native code that
 * cannot load on the JVM). Only its event emitter is used: ReactContext.getJSModule hands out one
 * that keeps each emitted event and its data, read back with ReactContext.getEmittedEvents().
 */
package com.facebook.react.modules.core;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, @Nullable Object data);
    }
}
