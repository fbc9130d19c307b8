/*
 * Stand-in for React Native's ViewManager (the real engine needs native code that cannot load on
 * the JVM): makes the native view JavaScript names by getName(). Its @ReactProp setters are public
 * and are called directly (no JavaScript sets props here).
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * A new view, as the engine would make one for JavaScript.
     */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }
}
