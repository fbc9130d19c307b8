/*
 * Stand-in for React Native's ReactContextBaseJavaModule (the real engine needs native code that
 * cannot load on the JVM): a native module that keeps the context it was made for.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.support.annotation.Nullable;

public abstract class ReactContextBaseJavaModule extends BaseJavaModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    @Nullable
    protected final Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }
}
