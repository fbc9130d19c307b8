/*
 * Stand-in for Fresco's AbstractDraweeControllerBuilder (no served Fresco can load its native code
 * here): only the type is used, to hand a builder to ReactImageView.
 */
package com.facebook.drawee.controller;

public abstract class AbstractDraweeControllerBuilder {
}
