package com.lanravo.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;

/**
 * A TextPaint whose shader is a linear gradient across a width-by-height box at mAngle degrees,
 * built in setup().
 */
public class GradientTextPaint extends TextPaint {
    private final int[] mColors;
    private final float[] mPositions;
    private final float mAngle;
    private float mHeight;
    private float mWidth;
    private float mOffset;
    private LinearGradient mGradient;

    /**
     * Requires an array of at least two colors to fill the gradient keypoints.
     *
     * @param aColors Gradient's colors.
     * @param aAngle angle of the gradient in degrees
     */
    public GradientTextPaint(int[] aColors, float aAngle) {
        mPositions = new float[aColors.length];
        mColors = aColors;
        mAngle = aAngle;

        setAntiAlias(true);
        setColor(Color.BLACK);
    }

    private float getHeight(TextPaint ds) {
        return Math.abs(ds.getFontMetrics().descent) + Math.abs(ds.getFontMetrics().ascent);
    }

    public void setup(float height, float width, float offset) {
        // The gradient is recomputed only when height, width or offset differs from the last call.
        // Otherwise the cached one is reused.
        if (height != 0 && (height != mHeight || width != mWidth || offset != mOffset)) {
            mHeight = height;
            mWidth = width;
            mOffset = offset;

            // The angle is truncated to whole degrees and mapped into [-180, 180). For example,
            // 270 gives (450 % 360) - 180 = -90.
            float angle = (180 + (int) mAngle) % 360;
            if (angle < 0) {
                angle += 360f;
            }
            angle -= 180f;

            double theta = angle / 180.0 * Math.PI;

            double sy = Math.sin(theta);
            double sx = Math.cos(theta);

            double ratio = height / width;

            int endX;
            int endY;
            int startX;
            int startY;

            // Project the direction onto whichever edge of the box it hits first
            if (sx == 0 || Math.abs(height / 2 / sy) < Math.abs(width / 2 / sx)) {
                endX = (int) (Math.abs(height / 2 / sy) * sx);
                endY = (int) (Math.abs(height / 2 / sy) * sy);
            } else {
                // Example: width 200, height 50, angle 0 gives sx=1 and sy=0, so the direction
                // hits the side edge and the end is (100, 0) from the centre.
                endX = (int) (Math.abs(width / 2 / sx) * sx);
                endY = (int) (Math.abs(width / 2 / sx) * sy);
            }
            // The start mirrors the end through the centre. Both are then shifted from
            // centre-relative to box coordinates, e.g. (200, 25) and (0, 25).
            startX = -endX;
            startY = -endY;

            endX += (width / 2);
            endY += (height / 2);
            startX += (width / 2);
            startY += (height / 2);

            // colors[0] sits at the end point. At angle 0, for example, the first color is on the
            // right edge.
            mGradient = new LinearGradient(endX, endY, startX, startY, mColors, null, Shader.TileMode.CLAMP);
        }

        // Before any nonzero height, mGradient is null and this clears the shader.
        setShader(mGradient);
    }
}
