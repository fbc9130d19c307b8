/*
 * Stand-in for Fresco's Fresco entry point (no served Fresco can load its native code here).
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;

public class Fresco {

    public static AbstractDraweeControllerBuilder newDraweeControllerBuilder() {
        return new AbstractDraweeControllerBuilder() {
        };
    }
}
