/*
 * Stand-in for React Native's ModuleSpec (the real engine needs native code that cannot load on the
 * JVM): makes one native module when its package's modules are created.
 */
package com.facebook.react.bridge;

import javax.inject.Provider;

public class ModuleSpec {

    private final Provider<? extends NativeModule> mProvider;

    public ModuleSpec(Provider<? extends NativeModule> provider) {
        mProvider = provider;
    }

    public Provider<? extends NativeModule> getProvider() {
        return mProvider;
    }
}
