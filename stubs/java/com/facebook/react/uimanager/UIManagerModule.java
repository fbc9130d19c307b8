/*
 * Stand-in for React Native's UIManagerModule (the real engine needs native code that cannot load
 * on the JVM). ReactInstanceManager registers it in every context it creates.
 */
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class UIManagerModule extends ReactContextBaseJavaModule {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    /**
     * Runs the block later on the main looper, with views resolved in the current activity.
     */
    public void addUIBlock(final UIBlock block) {
        final NativeViewHierarchyManager manager =
                new NativeViewHierarchyManager(getReactApplicationContext());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                block.execute(manager);
            }
        });
    }
}
