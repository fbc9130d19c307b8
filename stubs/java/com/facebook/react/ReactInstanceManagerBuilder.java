/*
 * Stand-in for React Native's ReactInstanceManagerBuilder (the real engine needs native code that
 * cannot load on the JVM): keeps the settings and packages a ReactInstanceManager is built with;
 * the JavaScript module path and bundle are not kept, since no JavaScript runs here.
 */
package com.facebook.react;

import android.app.Application;
import android.support.annotation.Nullable;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {

    private final List<ReactPackage> mPackages = new ArrayList<>();
    private Application mApplication;
    private boolean mUseDeveloperSupport;
    private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_RESUME;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(
            LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    /**
     * "assets://name" for a bundle in the assets, else a file path. It is not kept: no JavaScript
     * engine runs here to load it.
     */
    public ReactInstanceManagerBuilder setJSBundleFile(@Nullable String jsBundleFile) {
        return this;
    }

    public ReactInstanceManager build() {
        return new ReactInstanceManager(mApplication, mUseDeveloperSupport, mInitialLifecycleState,
                mPackages);
    }
}
