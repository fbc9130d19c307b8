/*
 * Image view that first draws the normal image and then paints the host application's launcher
 * icon over it, stretched to the canvas clip bounds.
 */
package com.lanravo.react.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.react.views.image.GlobalImageLoadListener;
import com.facebook.react.views.image.ReactImageView;

import javax.annotation.Nullable;

public class AppIconView extends ReactImageView {

    Drawable appIcon;

    public AppIconView(Context context,
                    AbstractDraweeControllerBuilder draweeControllerBuilder,
                    @Nullable GlobalImageLoadListener globalImageLoadListener,
                    @Nullable Object callerContext) {
        super(context, draweeControllerBuilder,
                globalImageLoadListener, callerContext);
        initialize();
    }

    private void initialize() {
        Context c = getContext();
        // The icon is loaded once, at construction, and reused for every draw.
        appIcon = c.getPackageManager().getApplicationIcon(c.getApplicationInfo());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bounds are set again on each draw, so the icon fills whatever region is being
        // redrawn, on top of what super.onDraw painted.
        appIcon.setBounds(canvas.getClipBounds());
        appIcon.draw(canvas);
    }
}
