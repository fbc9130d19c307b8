/*
 * Draws a translucent black overlay over its React children and, when a target view is set by
 * React tag, cuts a rounded hole around that target, animating the hole from the full view bounds
 * down to the target's bounds. React props feed `setMaskRef`, `setMaskCornerRadius`, `setInsets`
 * and `setContinueAnimating`. Layout queues a UI block that measures the target relative to this
 * view, applies insets, stores the cutout and schedules the shrink animation on a `Handler`.
 * `stopRepeatingTask` fades the overlay out and may re-queue the spotlight afterwards. The
 * touched-CTA flag lives in static state on the manager, so every instance shares it.
 */
package com.lanravo.react.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.lanravo.storage.LanravoPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class SpotlightMaskedView extends ViewGroup implements ViewTreeObserver.OnPreDrawListener
{
    public static final String ANIM_FADE_DURATION_CLIENT_KEY = "FTUE.spotlight.fadeAway";
    public static final String ANIM_INTERVAL_CLIENT_KEY = "FTUE.spotlight.animationInterval";
    public static final String ANIM_DURATION_CLIENT_KEY = "FTUE.spotlight.animationDuration";
    public static final String ANIM_FREEZE_CLIENT_KEY = "FTUE.spotlight.animationFreeze";
    public static final String ANIM_OPACITY_CLIENT_KEY = "FTUE.spotlight.animationOpacity";

    /**
     * Timing values in milliseconds and opacity in percent, read once per class load from client
     * properties; a stored value of -1 selects the built-in default instead.
     */
    public static final int SPOTLIGHT_ANIM_FADE_DURATION;
    public static final int SPOTLIGHT_ANIM_INTERVAL;
    public static final int SPOTLIGHT_ANIM_DURATION;
    public static final int SPOTLIGHT_ANIM_FREEZE;
    public static final int SPOTLIGHT_ANIM_OPACITY;

    private ThemedReactContext reactContext;
    private ValueAnimator mSpotlightAnimator;
    private ValueAnimator mFadeAnimator;
    private Path mPath;
    private float mMaskCornerRadius;
    private ViewTreeObserver mViewTreeObserver;
    private int mMaskRef;
    private View mMaskView;
    private RectF mMaskCutoutRectF= new RectF();
    private Handler mHandler;
    /**
     * True while either the spotlight shrink or the fade runs; layout updates and new scheduling
     * are refused while it is set.
     */
    private boolean mIsAnimating;
    /**
     * When set, a touch inside the cutout fades the overlay without latching the shared touched
     * flag, and the spotlight is re-queued after the normal interval.
     */
    private boolean mContinueAnimating;
    private boolean mIsFading;
    /**
     * Set by a fade that should be followed by a fresh spotlight once it reaches its end.
     */
    private boolean mStartNextAnimation;
    private HashMap mInsets;
    /**
     * Overlay opacity in percent (0–100), lowered by the fade animator and restored after each
     * draw when nothing animates.
     */
    private float mAnimOpacity;

    static {
        int fadeDuration = LanravoPreferences.getIntClientProperty(ANIM_FADE_DURATION_CLIENT_KEY);
        int animInterval = LanravoPreferences.getIntClientProperty(ANIM_INTERVAL_CLIENT_KEY);
        int animDuration = LanravoPreferences.getIntClientProperty(ANIM_DURATION_CLIENT_KEY);
        int animFreeze = LanravoPreferences.getIntClientProperty(ANIM_FREEZE_CLIENT_KEY);
        int animOpacity = LanravoPreferences.getIntClientProperty(ANIM_OPACITY_CLIENT_KEY);
        SPOTLIGHT_ANIM_FADE_DURATION = (fadeDuration == -1) ? 300 : fadeDuration;
        SPOTLIGHT_ANIM_INTERVAL = (animInterval == -1) ? 3000 : animInterval;
        SPOTLIGHT_ANIM_DURATION = (animDuration == -1) ? 1000 : animDuration;
        SPOTLIGHT_ANIM_FREEZE = (animFreeze == -1) ? 1000 : animFreeze;
        SPOTLIGHT_ANIM_OPACITY = (animOpacity == -1) ? 50 : animOpacity;
    }

    public SpotlightMaskedView(Context context)
    {
        super(context);
        if (context instanceof ThemedReactContext)
        {
            this.reactContext = (ThemedReactContext) context;
        }
        // A `Handler` created on the constructing thread; delayed spotlight starts are posted to
        // it.
        mHandler = new Handler();
        mAnimOpacity = SPOTLIGHT_ANIM_OPACITY;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Every layout pass re-measures the target and, when idle, schedules a new spotlight after
        // the configured interval.
        updateMaskLayout(true);
    }

    void updateMaskLayout(final boolean shouldStartAnim) {
        // Without a target tag there is nothing to cut out, and re-measuring mid-animation would
        // move the hole under the running animator.
        if (mMaskRef == 0 || mIsAnimating) {
            return;
        }
        // With a React context the target is resolved by tag inside a UI block, so the native view
        // hierarchy is up to date; otherwise the directly supplied `mMaskView` is used.
        if (reactContext != null) {
            UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
            uiManager.addUIBlock(new UIBlock()
            {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager)
                {
                    resolveRectAndStartAnim(nativeViewHierarchyManager, shouldStartAnim);
                }
            });
        } else {
            resolveRectAndStartAnim(null, shouldStartAnim);
        }
    }

    private void resolveRectAndStartAnim(NativeViewHierarchyManager nativeViewHierarchyManager, boolean shouldStartAnim) {
        ArrayList<Rect> rects = new ArrayList<>();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displayMetrics);
        addRectForView(nativeViewHierarchyManager, rects);
        // With no resolved rectangle the old cutout is kept and nothing is scheduled.
        if (rects.size() > 0) {
            Rect assembledRect = rects.get(0);
            // Unions every collected rectangle into the first, giving one bounding box; today at
            // most one rectangle is ever added.
            for (Rect rect : rects) {
                assembledRect.union(rect);
            }
            // Insets are applied after the union, so they shrink the combined box rather than each
            // part.
            setInsetsOnRectF(assembledRect, displayMetrics);
            mMaskCutoutRectF = new RectF(assembledRect);
            if (shouldStartAnim) {
                startAnimationAfterInterval(SPOTLIGHT_ANIM_INTERVAL);
            }
        }
    }

    private void addRectForView(NativeViewHierarchyManager nativeViewHierarchyManager, ArrayList<Rect> rects) {
        if (nativeViewHierarchyManager == null) {
            Rect maskRect = getChildViewRect(mMaskView);
            if (maskRect != null) {
                rects.add(maskRect);
            }
        } else {
            try {
                View view = nativeViewHierarchyManager.resolveView(mMaskRef);
                // A tag that no longer resolves throws here and is only logged, leaving the list
                // empty.
                rects.add(getChildViewRect(view));
            } catch (IllegalViewOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the view's bounds in this view's coordinate space by subtracting the two on-screen
     * origins; e.g. self at (0,100) and child at (40,300) with size 200x80 gives
     * Rect(40,200,240,280).
     */
    private Rect getChildViewRect(View view) {
        if (view == null) {
            return null;
        }
        final int[] selfLocation = new int[2];
        this.getLocationOnScreen(selfLocation);
        final int selfX = selfLocation[0];
        final int selfY = selfLocation[1];
        final int[] childLocation = new int[2];
        view.getLocationOnScreen(childLocation);
        final int realX = (childLocation[0] - selfX);
        final int realY = (childLocation[1] - selfY);
        return new Rect(realX, realY, realX + view.getWidth(), realY + view.getHeight());
    }

    /**
     * Insets arrive in dp and are scaled by display density, each pulling its edge inward; e.g.
     * top 8 at density 2.0 moves the top edge down 16 px, and a negative inset grows the box
     * instead.
     */
    private void setInsetsOnRectF(Rect assembledRect, DisplayMetrics dm) {
        if (mInsets != null) {
            if (mInsets.get("top") instanceof Integer) {
                assembledRect.top = (int) (assembledRect.top + ((int)mInsets.get("top") * dm.density));
            }
            if (mInsets.get("bottom") instanceof Integer) {
                assembledRect.bottom = (int) (assembledRect.bottom - ((int)mInsets.get("bottom") * dm.density));
            }
            if (mInsets.get("left") instanceof Integer) {
                assembledRect.left = (int) (assembledRect.left + ((int)mInsets.get("left") * dm.density));
            }
            if (mInsets.get("right") instanceof Integer) {
                assembledRect.right = (int) (assembledRect.right - ((int)mInsets.get("right") * dm.density));
            }
        }
    }

    public void startAnimationAfterInterval(final int delayInterval) {
        // While animating, or after the CTA was touched, new starts are refused, except during a
        // fade, which is allowed to schedule its follow-up.
        if ((mIsAnimating || SpotlightMaskedViewManager.getDidTouchCTA()) && !mIsFading) {
            return;
        }
        // Removing first keeps at most one pending start, so repeated layouts only push the start
        // later.
        mHandler.removeCallbacks(mAnimationRunnable);
        mHandler.postDelayed(mAnimationRunnable, delayInterval);
    }

    /**
     * Exceptions from a scheduled start are only logged; nothing re-posts the runnable.
     */
    private Runnable mAnimationRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                startAnimating();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private void startAnimating() {
        // Refreshes the cutout first, passing false so this refresh does not queue yet another
        // start.
        updateMaskLayout(false);
        // A new animator is built only when none exists or the previous one reached its end, so a
        // start arriving mid-shrink does nothing.
        if (mSpotlightAnimator == null || mSpotlightAnimator.getAnimatedFraction() == 1.0F) {
            mSpotlightAnimator = ValueAnimator.ofFloat(0, 1);
            mSpotlightAnimator.setDuration(SPOTLIGHT_ANIM_DURATION);
            mSpotlightAnimator.addUpdateListener(mSpotlightAnimListener);
            mSpotlightAnimator.start();
            mIsAnimating = true;
        }
    }

    ValueAnimator.AnimatorUpdateListener mSpotlightAnimListener = new ValueAnimator.AnimatorUpdateListener()
    {
        @Override
        public void onAnimationUpdate(ValueAnimator animator)
        {
            // Frames from a shrink that was interrupted (e.g. by `stopRepeatingTask`) are ignored
            // so they cannot overwrite the path.
            if (!mIsAnimating) {return;}
            if (mPath != null) {
                mPath.reset();
            }
            RectF rectFToRender = getEvaluatedRectangle(animator.getAnimatedFraction());
            Path path = new Path();
            // `EVEN_ODD` matters only if more shapes are added to the path; with one round rect it
            // is a plain filled rectangle.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRoundRect(rectFToRender, mMaskCornerRadius, mMaskCornerRadius, Path.Direction.CW);
            mPath = path;
            invalidate();
            // Clearing the flag on the last frame is what lets later layouts and starts proceed.
            if (animator.getAnimatedFraction() == 1.0f) {
                mIsAnimating = false;
            }
        }
    };

    /**
     * Linearly interpolates from the full measured bounds (fraction 0) to the cutout (fraction 1);
     * e.g. a 1000x2000 view with cutout (100,200,300,400) at 0.5 gives (50,100,650,1200).
     */
    private RectF getEvaluatedRectangle(float animatedFraction) {
        Rect windowRect = new Rect(0,0,getMeasuredWidth(), getMeasuredHeight());
        float rightDifference = windowRect.right - mMaskCutoutRectF.right;
        float bottomDifference = windowRect.bottom - mMaskCutoutRectF.bottom;
        RectF rectFToReturn = new RectF();
        rectFToReturn.left = windowRect.left + (mMaskCutoutRectF.left * animatedFraction);
        rectFToReturn.top = windowRect.top + (mMaskCutoutRectF.top * animatedFraction);
        rectFToReturn.right = windowRect.right - (rightDifference * animatedFraction);
        rectFToReturn.bottom = windowRect.bottom - (bottomDifference * animatedFraction);
        return rectFToReturn;
    }

    public void startFadeAnimation(boolean onlyFade) {
        // A fade is skipped while a shrink or another fade is running.
        if (mIsAnimating || mFadeAnimator != null && mIsFading) {
            return;
        }
        // `onlyFade` false means the overlay fades and a new spotlight starts immediately after.
        mStartNextAnimation = !onlyFade;
        // The fade also sets `mIsAnimating`, so layout and scheduling stay blocked until it
        // finishes.
        mFadeAnimator = ValueAnimator.ofFloat(0, 1);
        mFadeAnimator.setDuration(SPOTLIGHT_ANIM_FADE_DURATION);
        mFadeAnimator.addUpdateListener(mSpotlightFadeListener);
        mFadeAnimator.setStartDelay(0);
        mFadeAnimator.start();
        mIsFading = true;
        mIsAnimating = true;
    }

    ValueAnimator.AnimatorUpdateListener mSpotlightFadeListener = new ValueAnimator.AnimatorUpdateListener()
    {
        @Override
        public void onAnimationUpdate(ValueAnimator animator)
        {
            // Scales opacity from the configured value down to zero; e.g. 50 at fraction 0.4 gives
            // 30.
            mAnimOpacity = SPOTLIGHT_ANIM_OPACITY * (1.0f - animator.getAnimatedFraction());
            invalidate();
            if (animator.getAnimatedFraction() == 1.0f) {
                mIsAnimating = false;
                mIsFading = false;
                // The flag is cleared before scheduling so a later fade does not repeat this
                // follow-up.
                if (mStartNextAnimation) {
                    mStartNextAnimation = false;
                    startAnimationAfterInterval(0);
                }
            }
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first and the overlay colour is painted on top of them inside the
        // clip.
        super.dispatchDraw(canvas);
        // Before any spotlight has run, the path covers the whole view.
        if (mPath == null ) {
            setPathAsWindow();
        }
        clipCanvasToPathDifference(canvas);
        // Opacity 50 becomes alpha 127, from 255 * 50 / 100 = 127.5 truncated.
        canvas.drawColor(Color.argb(getAlphaForInt(mAnimOpacity), 0, 0, 0));
        // After a fade ends, the next draw goes back to the configured opacity.
        if (!mIsAnimating) {
            mAnimOpacity = SPOTLIGHT_ANIM_OPACITY;
        }
    }

    /**
     * Maps a 0–100 percentage to a 0–255 alpha, truncating toward zero.
     */
    private int getAlphaForInt(float opacity) {
        return (int) (255 * (opacity) / 100);
    }

    private void setPathAsWindow()
    {
        RectF windowRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRoundRect(windowRect, mMaskCornerRadius, mMaskCornerRadius, Path.Direction.CW);
        mPath = path;
    }

    /**
     * With a target, the clip is the view rectangle minus the spotlight path, so the overlay
     * darkens everything except the hole; without one, the overlay fills the (possibly rounded)
     * path itself.
     */
    private void clipCanvasToPathDifference(final Canvas canvas) {
        if (mMaskRef != 0) {
            Rect globalRect = new Rect();
            getGlobalVisibleRect(globalRect);
            // The outer rectangle's height is extended by the view's global top offset, so the
            // clip reaches below the measured bottom when the view is not at the top of the
            // window.
            RectF r = new RectF(0, 0, getWidth(), getHeight() + globalRect.top);
            Path outerPath = new Path();
            outerPath.addRect(r, Path.Direction.CW);
            Path newPath = new Path();
            newPath.op(outerPath, mPath, Path.Op.DIFFERENCE);
            canvas.clipPath(newPath);
        } else {
            canvas.clipPath(mPath);
        }
    }

    @Override
    public boolean onPreDraw()
    {
        // Only the no-target case builds a rounded full-view path here; with a target the path
        // comes from the shrink animator or `setPathAsWindow`.
        if (mMaskCornerRadius > 0 && mPath == null && mMaskRef == 0)
        {
            RectF r = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            mPath = new Path();
            mPath.addRoundRect(r, mMaskCornerRadius, mMaskCornerRadius, Path.Direction.CW);
        }
        return true;
    }

    public void setMaskRef(int ref)
    {
        mMaskRef = ref;
        // A new target clears the shared touched flag and any in-progress state, so the spotlight
        // can run again for it.
        SpotlightMaskedViewManager.setDidTouchCTA(false);
        mIsAnimating = false;
        updateMaskLayout(true);
        invalidate();
    }

    public void setMaskCornerRadius(float radius)
    {
        // Dropping the path forces it to be rebuilt with the new radius on the next pre-draw or
        // draw.
        mPath = null;
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Converts the dp radius with the horizontal physical DPI over the 160 baseline rather
        // than `density`; e.g. xdpi 320 turns 4 into 8 px.
        final float mDpToPxScale = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
        mMaskCornerRadius = radius * mDpToPxScale;
        // Registers the pre-draw listener only once per attachment.
        if (mViewTreeObserver == null)
        {
            mViewTreeObserver = getViewTreeObserver();
            mViewTreeObserver.addOnPreDrawListener(this);
        }
        invalidate();
    }

    /**
     * Rebuilds the inset map on every call, keeping only numeric entries; a null map leaves it
     * empty, so no insets apply.
     */
    public void setInsets(ReadableMap insets) {
        mInsets = new HashMap();
        if (insets != null) {
            if (insets.getType("top") == ReadableType.Number) {
                mInsets.put("top", insets.getInt("top"));
            }
            if (insets.getType("bottom") == ReadableType.Number) {
                mInsets.put("bottom", insets.getInt("bottom"));
            }
            if (insets.getType("left") == ReadableType.Number) {
                mInsets.put("left", insets.getInt("left"));
            }
            if (insets.getType("right") == ReadableType.Number) {
                mInsets.put("right", insets.getInt("right"));
            }
        }
    }

    public void setInsets(HashMap insets) {
        mInsets = insets;
    }

    /**
     * Used without a React context; the direct view is measured and a start is posted with no
     * delay.
     */
    public void setMaskView(View view) {
        mMaskView = view;
        updateMaskLayout(true);
        startAnimationAfterInterval(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the pre-draw listener on reattach, but only when a corner radius is set.
        if (mMaskCornerRadius > 0 && mViewTreeObserver == null) {
            mViewTreeObserver = getViewTreeObserver();
            mViewTreeObserver.addOnPreDrawListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching passes `onlyFade` true, which can latch the shared touched flag when
        // continuing is off.
        stopRepeatingTask(true);
        if (mViewTreeObserver != null) {
            getViewTreeObserver().removeOnPreDrawListener(this);
            mViewTreeObserver = null;
        }
    }

    /**
     * Cancels any pending start and fades the overlay when the CTA was not yet touched and either
     * only a fade is asked for or nothing is animating; with `onlyFade` false the fade then
     * restarts the spotlight.
     */
    public void stopRepeatingTask(boolean onlyFade) {
        if (!SpotlightMaskedViewManager.getDidTouchCTA()
                && (onlyFade || mHandler != null && mAnimationRunnable != null && !mIsAnimating)) {
            if (onlyFade) {
                // A fade-only stop marks the CTA as touched unless continuing is requested, which
                // blocks later starts for every instance.
                SpotlightMaskedViewManager.setDidTouchCTA(!mContinueAnimating);
            }
            mHandler.removeCallbacks(mAnimationRunnable);
            mIsAnimating = false;
            startFadeAnimation(onlyFade);
        }
        // Continuing clears the shared flag and queues the spotlight after the normal interval,
        // regardless of the branch above.
        if (mContinueAnimating) {
            SpotlightMaskedViewManager.setDidTouchCTA(false);
            startAnimationAfterInterval(SPOTLIGHT_ANIM_INTERVAL);
        }
    }

    public RectF getMaskCutoutRectF() {
        return mMaskCutoutRectF;
    }

    public boolean didTouchCTA() {
        return SpotlightMaskedViewManager.getDidTouchCTA();
    }

    /**
     * The flag can only be raised when continuing is off.
     */
    public void setDidTouchCTA(boolean didTouchCTA) {
        SpotlightMaskedViewManager.setDidTouchCTA(didTouchCTA && !mContinueAnimating);
    }

    public void setContinueAnimating(boolean continueAnimating) {
        mContinueAnimating = continueAnimating;
    }
}
