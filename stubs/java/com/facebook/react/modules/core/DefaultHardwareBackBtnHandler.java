/*
 * Stand-in for React Native's DefaultHardwareBackBtnHandler (the real engine needs native code that
 * cannot load on the JVM): what runs when JavaScript does not handle a back press.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
