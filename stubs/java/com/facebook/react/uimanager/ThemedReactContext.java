/*
 * Stand-in for React Native's ThemedReactContext (the real engine needs native code that cannot
 * load on the JVM): the context views are made in, on the base context of their root view, sharing
 * the native modules and current activity of the application's ReactApplicationContext.
 */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(reactApplicationContext, base);
    }
}
