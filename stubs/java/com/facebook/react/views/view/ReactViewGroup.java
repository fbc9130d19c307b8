/*
 * Stand-in for React Native's ReactViewGroup (the real engine needs native code that cannot load on
 * the JVM): the plain view group behind JavaScript's View. With no layout engine to place its
 * children, it lays them out as a FrameLayout.
 */
package com.facebook.react.views.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactViewGroup extends FrameLayout {

    public ReactViewGroup(Context context) {
        super(context);
    }
}
