/*
 * Stand-in for React Native's @ReactMethod (the real engine needs native code that cannot load on
 * the JVM): marks a native module method the JavaScript side may call (see
 * ReactContext.callNativeMethod).
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
