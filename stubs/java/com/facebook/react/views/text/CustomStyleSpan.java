/*
 * Stand-in for React Native's CustomStyleSpan (the real engine needs native code that cannot load
 * on the JVM): a span giving text a font family, style and weight; the typeface comes from
 * ReactFontManager.
 */
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomStyleSpan extends MetricAffectingSpan {

    private final int mStyle;
    private final int mWeight;
    @Nullable
    private final String mFontFamily;
    private final AssetManager mAssetManager;

    public CustomStyleSpan(int style, int weight, @Nullable String fontFamily,
            AssetManager assetManager) {
        mStyle = style;
        mWeight = weight;
        mFontFamily = fontFamily;
        mAssetManager = assetManager;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        Typeface typeface = mFontFamily != null
                ? ReactFontManager.getInstance().getTypeface(mFontFamily, mStyle, mAssetManager)
                : Typeface.create(paint.getTypeface(), mStyle);
        paint.setTypeface(typeface);
    }

    public int getStyle() {
        return mStyle;
    }

    public int getWeight() {
        return mWeight;
    }

    @Nullable
    public String getFontFamily() {
        return mFontFamily;
    }
}
