/*
 * Stand-in for React Native's DevSupportManager (the real engine needs native code that cannot load
 * on the JVM): only whether developer support is on.
 */
package com.facebook.react.devsupport;

public class DevSupportManager {

    private final boolean mDevSupportEnabled;

    public DevSupportManager(boolean devSupportEnabled) {
        mDevSupportEnabled = devSupportEnabled;
    }

    public boolean getDevSupportEnabled() {
        return mDevSupportEnabled;
    }
}
