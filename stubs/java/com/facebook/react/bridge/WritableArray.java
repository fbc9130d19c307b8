/*
 * Stand-in for React Native's WritableArray (the real engine needs native code that cannot load on
 * the JVM).
 */
package com.facebook.react.bridge;

import android.support.annotation.Nullable;

public interface WritableArray extends ReadableArray {
    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushString(@Nullable String value);

    void pushMap(@Nullable ReadableMap map);

    void pushArray(@Nullable ReadableArray array);
}
