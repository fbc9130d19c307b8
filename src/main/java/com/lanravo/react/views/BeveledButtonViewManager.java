/*
 * View manager registered as SKZReactBeveledButton that creates plain ReactViewGroup containers,
 * so the native side is an ordinary React view group.
 */
package com.lanravo.react.views;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.view.ReactViewGroup;

public class BeveledButtonViewManager extends ViewGroupManager<ReactViewGroup> {
    @Override
    public String getName() {
        return "SKZReactBeveledButton";
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext context) {
        return new ReactViewGroup(context);
    }
}
