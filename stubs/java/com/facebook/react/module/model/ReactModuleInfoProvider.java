/*
 * Stand-in for React Native's ReactModuleInfoProvider (the real engine needs native code that
 * cannot load on the JVM). The engine would read its modules' descriptions from it; nothing here
 * does.
 */
package com.facebook.react.module.model;

public interface ReactModuleInfoProvider {
}
