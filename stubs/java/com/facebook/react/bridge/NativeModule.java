/*
 * Stand-in for React Native's NativeModule (the real engine needs native code that cannot load on
 * the JVM). A native module is registered with its context under the name getName() gives.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
