/*
 * Stand-in for React Native's PixelUtil (the real engine needs native code that cannot load on the
 * JVM).
 */
package com.facebook.react.uimanager;

import android.content.res.Resources;
import android.util.TypedValue;

public class PixelUtil {

    /**
     * dp to pixels at the display's density.
     */
    public static float toPixelFromDIP(double value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) value,
                Resources.getSystem().getDisplayMetrics());
    }
}
