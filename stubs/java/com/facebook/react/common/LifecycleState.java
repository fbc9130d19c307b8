/*
 * Stand-in for React Native's LifecycleState (the real engine needs native code that cannot load on
 * the JVM): where the host activity is, as ReactInstanceManager tracks it.
 */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_RESUME,
    RESUMED
}
