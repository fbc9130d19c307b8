/*
 * Stand-in for React Native's Callback (the real engine needs native code that cannot load on the
 * JVM): the JavaScript function a native method answers through.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
