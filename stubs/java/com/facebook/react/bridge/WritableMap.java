/*
 * Stand-in for React Native's WritableMap (the real engine needs native code that cannot load on
 * the JVM).
 */
package com.facebook.react.bridge;

import android.support.annotation.Nullable;

public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, @Nullable String value);

    void putMap(String key, @Nullable ReadableMap value);

    void putArray(String key, @Nullable ReadableArray value);
}
