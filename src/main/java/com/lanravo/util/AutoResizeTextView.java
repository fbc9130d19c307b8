/*
 * fitText runs after every layout and every text change. It starts from the size given in the
 * layout and steps down 1 px at a time until the text's width and line height fit inside the
 * padding. It stops at no less than 6 sp and sets the result in pixels.
 */
package com.lanravo.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line label (e.g. a badge count) whose text shrinks from the size set in the layout until
 * it fits the view's width and height.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 6f;

    /**
     * The size from the layout, the largest the text is drawn at. Zero until the constructor ran.
     */
    private float mMaxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTextSize is in pixels, so every size in fitText is in px.
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout supplies the real width and height; onTextChanged uses getWidth and getHeight,
        // which are 0 before the first layout.
        fitText(right - left, bottom - top);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    private void fitText(int aWidth, int aHeight) {
        int availableWidth = aWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = aHeight - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // onTextChanged can fire from TextView's constructor, before mMaxTextSize is set; a zero
        // or negative area means the view has not been laid out yet.
        if (mMaxTextSize == 0 || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        String text = getText().toString();
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // A copy, so measuring at trial sizes leaves the view's own paint untouched.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            if (paint.measureText(text) <= availableWidth && metrics.descent - metrics.ascent <= availableHeight) {
                break;
            }
            // Example: a 20.5 px layout size with a 12 px minimum (6 sp at density 2) tries 20.5,
            // 19.5 and so on; with no fit it leaves the loop at 11.5.
            size -= 1f;
        }
        // Raises a result that stepped below the minimum back up to it, but never above the layout
        // size. 11.5 becomes 12, while a 10 px layout size with a 12 px minimum stays 10.
        size = Math.max(size, Math.min(minTextSize, mMaxTextSize));
        // Skipping an unchanged size stops the relayout, and the further onLayout it would
        // trigger, from looping.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
