/*
 * Stand-in for React Native's ReactImageManager (the real engine needs native code that cannot load
 * on the JVM): the view manager of JavaScript's Image.
 */
package com.facebook.react.views.image;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class ReactImageManager extends ViewManager<ReactImageView> {

    public ReactImageManager() {
    }

    @Override
    public String getName() {
        return "RCTImageView";
    }

    @Override
    public ReactImageView createViewInstance(ThemedReactContext context) {
        return new ReactImageView(context, Fresco.newDraweeControllerBuilder(), null, null);
    }
}
