/*
 * Stand-in for React Native's BaseJavaModule (the real engine needs native code that cannot load on
 * the JVM).
 */
package com.facebook.react.bridge;

import android.support.annotation.Nullable;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {

    /**
     * The constants the module offers the JavaScript side; none unless a module overrides this.
     */
    @Nullable
    public Map<String, Object> getConstants() {
        return null;
    }

    /**
     * Called when the module's context is torn down; nothing to release here.
     */
    public void onCatalystInstanceDestroy() {
    }
}
