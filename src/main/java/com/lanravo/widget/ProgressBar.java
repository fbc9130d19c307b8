/*
 * Shows the application icon, sized from its intrinsic dimensions within the parent's limits.
 * While the view is attached, it runs an endless 0-to-100 ValueAnimator whose values go into a
 * progress field. On attach it registers a global layout listener that stops and restarts the
 * animator after every layout pass. On detach it stops the animator and removes the listener.
 * startAnimation and stopAnimation keep mAnimationStarted and mAnimator in step, so the animator
 * is created lazily and dropped on stop.
 */
package com.lanravo.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A simple progress indicator that draws the application icon and runs a looping
 * progress animation while attached to a window.
 */
public class ProgressBar extends FrameLayout
{

	private int progress;
	protected ValueAnimator mAnimator;
	Drawable appIcon;
	private boolean mAnimationStarted;
	Rect mRect = new Rect();
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
	private boolean isAttached;

	public ProgressBar(Context context)
	{
		super(context);
		loadDrawables();
	}

	public ProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadDrawables();
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadDrawables();
	}

	/**
	 * Each constructor calls this. FrameLayout skips onDraw by default, so setWillNotDraw(false)
	 * is needed or the icon would never be drawn.
	 */
	public void loadDrawables()
	{
		Context context = getContext();
		setWillNotDraw(false);
		appIcon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int desiredWidth = getDesiredWidth();
		int desiredHeight = getDesiredHeight();

		int widthSize = getMeasurement(widthMeasureSpec, desiredWidth);
		int heightSize = getMeasurement(heightMeasureSpec, desiredHeight);
		mRect.set(0, 0, widthSize, heightSize);
		// The icon's bounds are set to the whole measured area, so the icon is stretched to fill
		// it.
		appIcon.setBounds(mRect);
		setMeasuredDimension(widthSize, heightSize);
	}

	public int getDesiredHeight()
	{
		return appIcon != null ? appIcon.getIntrinsicHeight() : 0;
	}

	public int getDesiredWidth()
	{
		return appIcon != null ? appIcon.getIntrinsicWidth() : 0;
	}

	/**
	 * Resolves one dimension. EXACTLY takes the spec size; AT_MOST caps the preferred size, so
	 * preferred 96 with limit 64 gives 64. UNSPECIFIED takes the preferred size, and any other
	 * mode gives 0.
	 */
	public static int getMeasurement(int measureSpec, int preferred)
	{
		int specSize = View.MeasureSpec.getSize(measureSpec);
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int measurement = 0;
		switch (specMode)
		{
			case View.MeasureSpec.EXACTLY:
				measurement = specSize;
				break;
			case View.MeasureSpec.AT_MOST:
				measurement = Math.min(preferred, specSize);
				break;
			case View.MeasureSpec.UNSPECIFIED:
				measurement = preferred;
				break;
		}
		return measurement;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (appIcon != null)
		{
			appIcon.draw(canvas);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		isAttached = true;
		// The listener instance is kept so the same object can be removed on detach.
		if (mGlobalLayoutListener == null)
		{
			mGlobalLayoutListener = getLayoutListener();
		}
		getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
	}

	private ViewTreeObserver.OnGlobalLayoutListener getLayoutListener()
	{
		return new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Stopping first is required because startAnimation returns early while
				// mAnimationStarted is true. So every layout pass restarts the cycle from 0.
				stopAnimation();
				startAnimation();
			}
		};
	}

	@Override
	protected void onDetachedFromWindow()
	{
		stopAnimation();
		if (mGlobalLayoutListener != null)
		{
			getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
			mGlobalLayoutListener = null;
		}
		isAttached = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Starts the progress animation, but only if not already started
	 **/
	public void startAnimation()
	{
		if (mAnimationStarted) return;

		Animator animator = getProgressAnimation();

		animator.start();
		mAnimationStarted = true;
	}

	/**
	 * Stops the progress animation if started.
	 **/
	public void stopAnimation()
	{
		if (mAnimator != null)
		{
			// Update listeners are removed before the reference is dropped, so the old animator no
			// longer calls back into this view.
			mAnimator.end();
			mAnimator.removeAllUpdateListeners();
			mAnimator.cancel();
		}
		mAnimator = null;
		mAnimationStarted = false;
	}

	private void setProgress(int progress)
	{
		// The animated values run from 0 to 100 inclusive, so the modulo turns the final 100 into
		// 0.
		this.progress = (int) progress % 100;
		invalidate();
	}

	private Animator getProgressAnimation()
	{
		// fake animation for some progress.
		if (mAnimator != null)
		{
			// An existing animator is reused; only stopAnimation clears it, so a new one is built
			// after each stop.
			return mAnimator;
		}
		mAnimator = ValueAnimator.ofInt(0, 100);
		mAnimator.setDuration(2000);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setRepeatMode(ValueAnimator.RESTART);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Update callbacks that arrive after detach are ignored.
				if (isAttached)
				{
					setProgress((Integer) animation.getAnimatedValue());
				}
			}
		});
		return mAnimator;
	}
}
