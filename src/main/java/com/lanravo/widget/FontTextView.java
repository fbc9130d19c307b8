package com.lanravo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ArrayRes;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can fill its text with a vertical colour gradient and draw an outline around
 * the glyphs.
 */
public class FontTextView extends TextView {

    private int[] mGradientColors;
    private float mStrokeWidth;

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the text with the colours of the array, evenly spaced from the top of the view to its
     * bottom. The text colour then gives only the alpha.
     */
    public void setGradient(@ArrayRes int aColorArrayResourceId) {
        TypedArray taColors = getResources().obtainTypedArray(aColorArrayResourceId);
        mGradientColors = new int[taColors.length()];
        for (int i = 0; i < mGradientColors.length; i++) {
            mGradientColors[i] = taColors.getColor(i, 0);
        }
        taColors.recycle();
        invalidate();
    }

    /**
     * Width in pixels of the outline drawn around the text; 0 draws none.
     */
    public void setStrokeWidth(float aWidth) {
        mStrokeWidth = aWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        if (mGradientColors != null) {
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), mGradientColors, null, Shader.TileMode.CLAMP));
        }
        if (mStrokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
        paint.setShader(null);
    }
}
