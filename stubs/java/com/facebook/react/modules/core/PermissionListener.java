/*
 * Stand-in for React Native's PermissionListener (the real engine needs native code that cannot
 * load on the JVM).
 */
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
