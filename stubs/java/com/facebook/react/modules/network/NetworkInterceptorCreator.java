/*
 * Stand-in for React Native's NetworkInterceptorCreator (the real engine needs native code that
 * cannot load on the JVM).
 */
package com.facebook.react.modules.network;

import okhttp3.Interceptor;

public interface NetworkInterceptorCreator {
    Interceptor create();
}
