package com.lanravo.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Draws text with a linear gradient sized to the paint's font height.
 */
public class GradientSpan extends CharacterStyle implements UpdateAppearance {
    private final int[] mColors;
    private final float[] mPositions;
    private final float mAngle;
    private float mHeight;
    private float mEndX;
    private LinearGradient mGradient;

    /**
     * Requires an array of at least two colors to fill the gradient keypoints.
     *
     * @param aColors Gradient's colors.
     * @param aAngle angle to shift the end-point horizontally
     */
    public GradientSpan(int[] aColors, float aAngle) {
        mPositions = new float[aColors.length];
        mColors = aColors;
        mAngle = aAngle;
    }

    private float getHeight(TextPaint ds) {
        // Ascent is negative, so the sum of absolute values is the full font height. For example,
        // ascent -28 and descent 7 give 35.
        return Math.abs(ds.getFontMetrics().descent) + Math.abs(ds.getFontMetrics().ascent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        float height = getHeight(ds);
        // The shader is rebuilt only when the height changes. A zero height keeps the previous
        // shader, which is null before any nonzero height.
        if (height != 0 && height != mHeight) {
            mHeight = height;
            float dY = 1f / (mColors.length - 1);
            for (int i = 0; i < mColors.length; i++) { mPositions[i] = i * dY; }

            if (mAngle > 0) {
                // Angle in degrees moves the end point right by height times tan(angle). For
                // example, 45 degrees at height 35 gives endX 35. Angles of 0 or less give a
                // vertical gradient.
                mEndX = (float) (mHeight * Math.tan(mAngle * Math.PI / 180));
                ContraUtils.log(getClass().getSimpleName(), "d", String.format("(%.1f, %.1f)" ,mEndX ,mHeight));
            } else {
                mEndX = 0;
            }
            mGradient = new LinearGradient(0, 0, mEndX, mHeight, mColors, null, Shader.TileMode.CLAMP);
        }
        ds.setShader(mGradient);
    }
}
