/*
 * Stand-in for React Native's ReactImageView (the real engine needs native code that cannot load on
 * the JVM): the ImageView behind JavaScript's Image. Fresco, which would load its images, cannot
 * load here, so the controller builder, load listener and caller context are not used.
 */
package com.facebook.react.views.image;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;

public class ReactImageView extends ImageView {

    public ReactImageView(Context context, AbstractDraweeControllerBuilder draweeControllerBuilder,
            @Nullable GlobalImageLoadListener globalImageLoadListener,
            @Nullable Object callerContext) {
        super(context);
    }
}
