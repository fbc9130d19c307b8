/*
 * Stand-in for React Native's ReactApplicationContext (the real engine needs native code that
 * cannot load on the JVM): the ReactContext around the application context.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
