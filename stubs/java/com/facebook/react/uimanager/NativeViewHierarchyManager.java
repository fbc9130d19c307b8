/*
 * Stand-in for React Native's NativeViewHierarchyManager (the real engine needs native code that
 * cannot load on the JVM). A view's tag is its View.getId(), looked up in the window of the
 * context's current activity.
 */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactContext;

public class NativeViewHierarchyManager {

    private final ReactContext mReactContext;

    NativeViewHierarchyManager(ReactContext reactContext) {
        mReactContext = reactContext;
    }

    /**
     * @throws IllegalViewOperationException when no view of the current activity has that id
     */
    public View resolveView(int tag) {
        Activity activity = mReactContext.getCurrentActivity();
        View view = activity == null ? null : activity.findViewById(tag);
        if (view == null) {
            throw new IllegalViewOperationException("No view with tag " + tag);
        }
        return view;
    }
}
