/*
 * Stand-in for React Native's ReactRootView (the real engine needs native code that cannot load on
 * the JVM): the FrameLayout a React application is shown in. It keeps the application's launch
 * options (getAppProperties); starting the application makes its manager create the React context
 * (see ReactInstanceManager).
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    @Nullable
    private ReactInstanceManager mReactInstanceManager;
    @Nullable
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            @Nullable Bundle initialProperties) {
        mReactInstanceManager = reactInstanceManager;
        mAppProperties = initialProperties;
        reactInstanceManager.attachRootView(this);
    }

    /**
     * The view leaves its manager; the manager and its context stay.
     */
    public void unmountReactApplication() {
        mReactInstanceManager = null;
    }

    /**
     * The manager of the running application; null before start and after unmount.
     */
    @Nullable
    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    @Nullable
    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
