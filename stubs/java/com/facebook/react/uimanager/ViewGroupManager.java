/*
 * Stand-in for React Native's ViewGroupManager (the real engine needs native code that cannot load
 * on the JVM): a ViewManager of views that hold children.
 */
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
