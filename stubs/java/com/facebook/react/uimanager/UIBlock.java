/*
 * Stand-in for React Native's UIBlock (the real engine needs native code that cannot load on the
 * JVM): work UIManagerModule.addUIBlock runs on the main looper.
 */
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
