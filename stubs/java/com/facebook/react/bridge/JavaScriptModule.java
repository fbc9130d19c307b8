/*
 * Stand-in for React Native's JavaScriptModule (the real engine needs native code that cannot load
 * on the JVM): marks an interface whose calls go to the JavaScript side.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
