/*
 * Fills its whole area with one mask color, then clears a set of rectangles to transparency so
 * that whatever lies behind the layout shows through them. The rectangles are given in screen
 * coordinates at construction. onLayout turns them into local coordinates by subtracting the
 * layout's own screen position. onDraw paints the color, clears each converted rectangle with a
 * CLEAR-mode paint, and then lets the frame draw as usual.
 */
package com.lanravo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame layout that can punch out specific areas of its own background for other views
 * to show through.
 *
 */
@SuppressLint("ViewConstructor")
public class MaskingFrameLayout extends FrameLayout
{
	private final Paint mUnmaskPaint = new Paint();

	protected final int mMaskColor;
	protected final Rect[] mUnmaskAreas;

	private final Rect[] mUnmaskAreaAdjusted;

	public MaskingFrameLayout(Context context, int maskColor, Rect... unMaskAreas)
	{
		super(context);
		setWillNotDraw(false);
		// A software layer gives the view its own bitmap, so the CLEAR paint erases pixels in that
		// bitmap.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mMaskColor = maskColor;
		mUnmaskAreas = unMaskAreas == null ? new Rect[0] : unMaskAreas;
		// Until the first changed layout these stay empty rectangles, so onDraw clears nothing.
		mUnmaskAreaAdjusted = new Rect[mUnmaskAreas.length];
		for (int i = 0; i < mUnmaskAreaAdjusted.length; i++)
		{
			mUnmaskAreaAdjusted[i] = new Rect();
		}
		this.mUnmaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		this.mUnmaskPaint.setAntiAlias(true);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (changed)
		{
			int[] pos = {0, 0};
			getLocationOnScreen(pos);
			for (int i = 0; i < mUnmaskAreas.length; i++)
			{
				mUnmaskAreaAdjusted[i].set(mUnmaskAreas[i]);
				// Subtracting the view's screen origin maps screen coordinates to canvas
				// coordinates. With the view at (0, 120), a rectangle at screen top 200 becomes
				// local top 80.
				mUnmaskAreaAdjusted[i].offset(-pos[0], -pos[1]);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(mMaskColor);
		for (Rect rect : mUnmaskAreaAdjusted)
		{
			canvas.drawRect(rect, mUnmaskPaint);
		}
		super.onDraw(canvas);
	}
}
