/*
 * Stand-in for React Native's Promise (the real engine needs native code that cannot load on the
 * JVM): the JavaScript promise a native method settles.
 */
package com.facebook.react.bridge;

import android.support.annotation.Nullable;

public interface Promise {
    void resolve(@Nullable Object value);

    void reject(String message);
}
