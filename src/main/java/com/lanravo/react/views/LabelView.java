/*
 * React text view that picks the largest font size at which its text fits the view's measured box,
 * and layers extra drawing passes over the text. Text, size, line-count and fit setters call
 * reAdjust, which binary-searches pixel sizes between mMaxTextSize * mMinTextScale and
 * mMaxTextSize with mSizeTester and caches the result by text length. Appearance setters only
 * store values and set mPaintIsInvalid. onLayout then rebuilds the shadow, stroke and gradient
 * paints, and onDraw draws shadow, fill or gradient, stroke and inner shadow in that order before
 * restoring the view's own paint.
 */
package com.lanravo.react.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.facebook.react.views.text.CustomStyleSpan;
import com.facebook.react.views.text.ReactFontManager;
import com.facebook.react.views.text.ReactTextView;
import com.lanravo.util.FontManager;
import com.lanravo.util.GradientTextPaint;

import java.lang.reflect.Method;

public class LabelView extends ReactTextView {

    /**
     * False until initialize runs at the end of the constructor; adjustTextSize does nothing while
     * it is false.
     */
    private boolean mInitiallized;
    /**
     * Maps text length to the px size chosen for it. A stored 0 cannot be told apart from a
     * missing entry, since SparseIntArray.get returns 0 for absent keys.
     */
    private SparseIntArray mTextCachedSizes;
    /**
     * Upper bound of the fit search in px, taken from the text size at init and from every
     * setTextSize call.
     */
    private float mMaxTextSize;
    /**
     * Copy of the view's paint used only for measuring, so the size tests change its text size
     * without touching the paint used for drawing.
     */
    private TextPaint mPaint;
    private MetricAffectingSpan mMetricAffectingSpan;

    /**
     * Layout width in px for the StaticLayouts built during size tests; adjustTextSize sets it
     * before each search.
     */
    private int mWidthLimit;
    /**
     * Only right and bottom are ever set, so this box always starts at 0,0, matching mTextRect
     * after offsetTo.
     */
    private RectF mAvailableSpaceRect;
    private boolean mIsDrawing;
    private SpannableStringBuilder mSpannableStringBuilder;
    private static final int NO_LINE_LIMIT = -1;
    private int mStrokeColor;
    private float mStrokeWidth;
    private float mGradientAngle = 90.0F;
    private boolean mHasShadow;
    private Paint mShadowPaint;
    /**
     * Shared by the stroke pass and the inner-shadow pass in onDraw; each pass first resets it
     * from the view paint.
     */
    private Paint mStrokeTextPaint = new TextPaint();

    private GradientTextPaint mGradientPaint;
    private int[] mGradientColors;

    /**
     * Set by appearance setters and cleared by onLayout once the derived paints are rebuilt.
     */
    private boolean mPaintIsInvalid;
    private boolean mAdjustFontSizeToFit = true;
    private float mSpacingMult = 1.0F;
    private float mSpacingAdd = 0.0F;
    private float mMinTextSize = 0.0F;
    private float mMinTextScale = 0.3F;
    private boolean mEnableSizeCache = true;
    private BlurMaskFilter mBlurMaskFilter;
    private float mInnerShadowBlur;
    private int mInnerShadowColor;
    private PointF mInnerShadowOffset = new PointF(0.0F, 0.0F);
    private FontManager mFontManager;
    private Typeface mTypeface;

    /**
     * Snapshot of the view paint taken at the start of onDraw and copied back after passes that
     * swap the paint.
     */
    private final TextPaint restorePaint = new TextPaint();
    private ColorStateList restoreColors;
    private int restoreColor;

    private RectF mTextRect = new RectF();
    // max number of lines displayed
    private int mMaxLines;
    /**
     * Returns -1 when the text at suggestedSize fits availableSpace and 1 when it does not; it
     * never returns 0. Each call leaves mPaint at the tested size.
     */
    private final SizeTester mSizeTester = new SizeTester() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public int onTestSize(int suggestedSize, RectF availableSPace) {
            mPaint.setTextSize(suggestedSize);
            String text = getText().toString();

            final boolean singleline = getMaxLines() == 1;
            // Single-line text needs no layout: its width comes from measureText and its height
            // from the font spacing.
            if (singleline) {
                mTextRect.bottom = mPaint.getFontSpacing();
                mTextRect.right = mPaint.measureText(text) + mTextRect.left;
                // a single line only has to fit the available width
                if (mTextRect.width() <= availableSPace.width()) {
                    return -1;
                }
                return 1;
            }
            // The layout wraps at mWidthLimit. On API 23 and up the builder also caps the lines at
            // getMaxLines, so overflow shows up as a last line that ends before text.length()
            // rather than as extra lines.
            StaticLayout layout = createStaticLayout(text);

            // return early if we have more lines
            if (getMaxLines() != NO_LINE_LIMIT && (layout.getLineCount() > getMaxLines()
                    || layout.getLineEnd(layout.getLineCount() - 1) != text.length())) {
                return 1;
            }
            mTextRect.bottom = layout.getHeight();
            // The width is that of the widest line, cut to an int, since wrapped lines can be
            // narrower than mWidthLimit.
            int maxWidth = -1;
            for (int i = 0; i < layout.getLineCount(); i++) {
                float lineWidth = layout.getLineMax(i);
                if (maxWidth < lineWidth) {
                    maxWidth = (int) lineWidth;
                }
            }
            mTextRect.right = maxWidth;
            mTextRect.offsetTo(0, 0);
            // Fits only if both the widest line and the full layout height, padding included, lie
            // inside the box.
            if (availableSPace.contains(mTextRect)) {
                // May be too small, don't worry we will find the best match
                return -1;
            }
            return 1;
        }

        private StaticLayout createStaticLayout(CharSequence text) {
            StaticLayout layout;
            // StaticLayout.Builder exists only from API 23; the older constructor ignores
            // hyphenation, break strategy and the line cap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layout = getStaticLayoutWithBuild(text);
            } else {
                layout = getStaticLayoutWithoutBuild(text);
            }
            return layout;
        }

        /**
         * Creates a layout with StaticLayout.Builder
         *
         * @param text The text that will be added to the layout
         * @return The static layout instance to calculate the height with a given width
         */
        @TargetApi(Build.VERSION_CODES.M)
        private StaticLayout getStaticLayoutWithBuild(CharSequence text) {
            return StaticLayout.Builder
                    .obtain(text, 0, text.length(), mPaint, mWidthLimit)
                    .setLineSpacing(mSpacingAdd, mSpacingMult)
                    .setIncludePad(true)
                    .setHyphenationFrequency(getHyphenationFrequency())
                    .setBreakStrategy(getBreakStrategy())
                    .setMaxLines(getMaxLines())
                    .build();
        }

        /**
         * Creates a layout the pre api-23 way
         *
         * @param text The text that will be added to the layout
         * @return The static layout instance to calculate the height with a given width
         */
        private StaticLayout getStaticLayoutWithoutBuild(CharSequence text) {
            return new StaticLayout(text, mPaint, mWidthLimit,
                    Layout.Alignment.ALIGN_NORMAL,
                    mSpacingMult,
                    mSpacingAdd,
                    true);
        }
    };

    private void initialize() {

        // Copied from the view paint at construction, so measurements use the typeface and flags
        // it had at that moment.
        mPaint = new TextPaint(getPaint());
        // The size at construction becomes the search ceiling until setTextSize changes it.
        mMaxTextSize = getTextSize();
        mAvailableSpaceRect = new RectF();
        mTextCachedSizes = new SparseIntArray();

        // 0 means nothing has set a line count, and it is treated as NO_LINE_LIMIT.
        if (mMaxLines == 0) {
            mMaxLines = NO_LINE_LIMIT;
        }
        mInitiallized = true;
    }

    public void setAdjustsFontSizeToFit(boolean adjustsFontSizeToFit) {
        // Turning this off stops later refits, and the size last chosen stays in place.
        mAdjustFontSizeToFit = adjustsFontSizeToFit;
        reAdjust();
    }

    public void setGradientColors(int[] aGradientColors) {
        mGradientColors = aGradientColors;
        // The gradient paint is built with the angle stored now; a later setGradientAngle rebuilds
        // it.
        mGradientPaint = new GradientTextPaint(mGradientColors, mGradientAngle);
        mPaintIsInvalid = true;
    }

    public void setGradientAngle(float aAngle) {
        // Without colors the angle is only stored, and it is used once colors arrive.
        mGradientAngle = aAngle;
        if (mGradientColors != null) {
            mGradientPaint = new GradientTextPaint(mGradientColors, mGradientAngle);
            mPaintIsInvalid = true;
        }
    }

    public void setStrokeColor(@ColorRes int aColor) {
        // aColor is a color resource id and is resolved by setStroke; setStrokeColorToColor takes
        // a color value instead.
        setStroke(aColor, mStrokeWidth);
    }

    public void setStrokeColorToColor(int aColor) {
        mStrokeColor = aColor;
        // Paints are marked for rebuild only when a stroke width is already set, since the stroke
        // pass runs only for widths above 0.
        mPaintIsInvalid = mStrokeWidth > 0;
    }

    public void setStroke(@ColorRes int aColor, float aWidth) {
        mStrokeColor = getContext().getResources().getColor(aColor);
        mStrokeWidth = aWidth;
        mPaintIsInvalid = mStrokeWidth > 0;
    }

    public void setStrokeWidth(float aWidth) {
        mStrokeWidth = aWidth;
        // Keeps a rebuild that another setter already requested.
        mPaintIsInvalid = mPaintIsInvalid || mStrokeWidth > 0;
    }

    /**
     * A resource id of 0 or less removes the gradient. Array entries that are not colors become 0.
     * The given angle is stored and used for the gradient.
     */
    public void setGradient(@ArrayRes int aColorArrayResourceId, float aAngle) {
        int[] colors = null;
        if (aColorArrayResourceId > 0) {
            TypedArray taColors = getContext().getResources().obtainTypedArray(aColorArrayResourceId);
            colors = new int[taColors.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = taColors.getColor(i, 0);
            }
            // The typed array is recycled once its colors are copied into the int array.
            taColors.recycle();
        }
        mGradientAngle = aAngle;
        mGradientColors = colors;
        if (colors != null) {
            mGradientPaint = new GradientTextPaint(colors, mGradientAngle);
            mPaintIsInvalid = true;
        } else {
            // With no gradient paint, onDraw falls back to the normal fill.
            mGradientPaint = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Set on every layout, so text that overflows its lines is cut with an ellipsis at the
        // end.
        setEllipsize(TextUtils.TruncateAt.END);
        // Derived paints copy the view paint, so they are rebuilt when the bounds change or a
        // setter flagged them; otherwise the earlier copies are kept.
        if (changed || mPaintIsInvalid) {
            if (mHasShadow) {
                mShadowPaint.set(getPaint());
                mShadowPaint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
            }

            if (mStrokeWidth > 0) {
                mStrokeTextPaint.set(getPaint());
                mStrokeTextPaint.setStyle(Paint.Style.STROKE);
                mStrokeTextPaint.setColor(mStrokeColor);
                mStrokeTextPaint.setStrokeWidth(mStrokeWidth);
            }

            if (mGradientPaint != null) {
                // The gradient is set up with the view's height and width taken from the new
                // bounds.
                mGradientPaint.setup(b - t, r - l, 0);
            }
            mPaintIsInvalid = false;
        }
    }

    /**
     * Refits using the text currently shown.
     */
    private void reAdjust() {
        String text = getText().toString();
        adjustTextSize(text);
    }

    private void adjustTextSize(String text) {
        if (!mInitiallized) {
            return;
        }
        if (!mAdjustFontSizeToFit) {
            return;
        }
        // Always start to max from lower bound
        int startSize = (int) (mMaxTextSize * mMinTextScale);
        // Before the view is measured, both limits are 0 or less, so the box is empty and the
        // search returns the ceiling unchanged.
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        mAvailableSpaceRect.right = mWidthLimit;
        mAvailableSpaceRect.bottom = heightLimit;
        // The size is applied as px through super, which leaves mMaxTextSize and the cache alone;
        // this class's own setTextSize overrides would reset both.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                efficientTextSizeSearch(startSize, (int) mMaxTextSize, mSizeTester, mAvailableSpaceRect));
    }

    private int efficientTextSizeSearch(int start, int end,
                                        SizeTester sizeTester, RectF availableSpace) {
        if (!mEnableSizeCache) {
            // With caching off, every call searches anew and never touches the spans or the view's
            // position.
            return binarySearch(start, end, sizeTester, availableSpace);
        }
        if (availableSpace.isEmpty()) {
            return end;
        }
        String text = getText().toString();
        // The key is the length only, so any two texts of equal length share a cached size until
        // the cache is cleared.
        int key = text == null ? 0 : text.length();
        int size = mTextCachedSizes.get(key);
        if (size != 0) {
            return size;
        }
        if (mMetricAffectingSpan != null) {
            // Lets the first metric-affecting span of the spannable text adjust mPaint, so the
            // tests measure with its metrics.
            mMetricAffectingSpan.updateMeasureState(mPaint);
        }
        size = binarySearch(start, end, sizeTester, availableSpace);
        // The size is stored before the spans are updated. setSpannableTextSize calls setText,
        // which re-enters reAdjust, and that nested pass returns this cached size without
        // searching.
        mTextCachedSizes.put(key, size);
        if (size != end) {
            setSpannableTextSize(size);
            // Moves the view by the change in glyph top between the ceiling and the chosen size.
            shiftView(end, size);
        }
        return size;
    }

    /**
     * Returns the largest size in [start, end] that the tester accepts, or start when none is
     * accepted. Example: start 12, end 40, with text that fits up to 25. 40 fails and 12 fits;
     * then the midpoints 26 (fails), 19, 23 and 25 (all fit) give 25.
     */
    private static int binarySearch(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        int lastBest = start, hi = end;
        if (availableSpace.isEmpty()) {
            return hi;
        }
        // The text fits at the ceiling, so no search is needed.
        if (sizeTester.onTestSize(hi, availableSpace) <= 0) {
            return hi;
        }
        // The text does not fit even at the lower bound, and the lower bound is used anyway.
        if (sizeTester.onTestSize(lastBest, availableSpace) >= 0) {
            return lastBest;
        }
        // start is now known to fit and end not to, so the loop searches strictly between them.
        // The >>> 1 keeps the midpoint from going negative if lo + hi overflows.
        int lo = start + 1;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (sizeTester.onTestSize(mid, availableSpace) <= 0) {
                lastBest = mid;
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }

        return lastBest;

    }

    private void shiftView(int oldFontSize, int newFontSize) {
        if (oldFontSize == newFontSize) {
            return;
        }

        Rect oldBounds = new Rect();
        Rect newBounds = new Rect();
        String s = getText().toString();

        mPaint.setTextSize(oldFontSize);

        mPaint.getTextBounds(s, 0, s.length(), oldBounds);

        mPaint.setTextSize(newFontSize);

        mPaint.getTextBounds(s, 0, s.length(), newBounds);
        // Glyph tops are negative above the baseline. For example, a top of -30 at 40 px and -15
        // at 20 px gives a diff of 15, moving the view 15 px down. mPaint stays at newFontSize
        // afterwards.
        int diff = newBounds.top - oldBounds.top;
        offsetTopAndBottom(diff);
    }

    /**
     * Only the first AbsoluteSizeSpan is checked, and it is replaced by one in px covering the
     * whole text. Nothing happens without a builder or such a span, or when the span already has
     * this size; that last check ends the setText re-entry.
     */
    private void setSpannableTextSize(int textSize) {
        if (mSpannableStringBuilder != null) {
            AbsoluteSizeSpan[] absoluteSizeSpans =
                    mSpannableStringBuilder.getSpans(0, mSpannableStringBuilder.length(), AbsoluteSizeSpan.class);
            if (absoluteSizeSpans.length > 0 && absoluteSizeSpans[0].getSize() != textSize) {
                mSpannableStringBuilder.removeSpan(absoluteSizeSpans[0]);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize, false);
                mSpannableStringBuilder.setSpan(absoluteSizeSpan, 0, mSpannableStringBuilder.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Null text skips the refit.
        if (text != null) {
            reAdjust();
        }
    }

    public void setSpannableStringBuilder(SpannableStringBuilder spannableStringBuilder) {
        mSpannableStringBuilder = spannableStringBuilder;
        // Only the first metric-affecting span is kept; when none is found, a span stored by an
        // earlier call stays in place.
        MetricAffectingSpan[] metricAffectingSpans = mSpannableStringBuilder.getSpans(0,
                mSpannableStringBuilder.length(), MetricAffectingSpan.class);
        if (metricAffectingSpans.length > 0) {
            mMetricAffectingSpan = metricAffectingSpans[0];
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // super hands the size on as sp to setTextSize(int, float) below, which sets the new px
        // ceiling. Cached sizes were found against the old ceiling, so they are dropped.
        mTextCachedSizes.clear();
        reAdjust();
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Mirrored so that getMaxLines, and with it the size tester, sees the new limit.
        mMaxLines = maxlines;
        reAdjust();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        mMaxLines = 1;
        reAdjust();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            mMaxLines = 1;
        } else {
            // false sets the line count back to unbounded, not to any earlier limit.
            mMaxLines = NO_LINE_LIMIT;
        }
        reAdjust();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // A fixed line count is treated here the same as a maximum.
        mMaxLines = lines;
        reAdjust();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Converts the size to px to use as the ceiling. The size is applied here and then refit
        // by adjustTextSize. Without a context, the system display metrics are used.
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        mMaxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        super.setTextSize(unit, size);
        mTextCachedSizes.clear();
        reAdjust();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored for the test layouts only; no refit runs here, so the new spacing is used at the
        // next refit.
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    /**
     * Set the lower text size limit and invalidate the view
     *
     * @param minTextSize the lower text size limit
     */
    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        reAdjust();
    }

    /**
     * Sets the lower text size limit
     *
     * @param minTextScale modification of the minimum font size
     */
    public void setMinTextScale(float minTextScale) {
        // Example: a scale of 0.5 with a 40 px ceiling starts the search at 20 px.
        mMinTextScale = minTextScale;
        reAdjust();
    }

    public void setInnerShadowBlur(float innerShadowRadius) {
        mInnerShadowBlur = innerShadowRadius;
        // Built once here and used by the inner-shadow pass in onDraw, which runs only when this
        // radius is above 0.
        mBlurMaskFilter = new BlurMaskFilter(mInnerShadowBlur, BlurMaskFilter.Blur.INNER);
        mPaintIsInvalid = true;
    }

    public void setInnerShadowColor(int innerShadowColor) {
        mInnerShadowColor = innerShadowColor;
        mPaintIsInvalid = true;
    }

    public void setInnerShadowOffset(PointF innerShadowOffset) {
        // The offset's x times y gives the squared stroke width of the inner-shadow pass.
        mInnerShadowOffset = innerShadowOffset;
        mPaintIsInvalid = true;
    }

    @Override
    public int getMaxLines() {
        // Reports the mirrored value instead of TextView's own, with NO_LINE_LIMIT (-1) for no
        // limit.
        return mMaxLines;
    }

    public void setTextShadowColor(int shadowColor) {
        // A new Paint that carries only this color; onDraw copies it over the view paint for the
        // shadow pass.
        mShadowPaint = new Paint();
        mShadowPaint.setColor(shadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = this.getLayout();
        // Without a Layout, TextView's private assumeLayout is invoked to build one, so the line
        // metrics used below are available.
        if(layout == null){
            try
            {
                Class[] paramTypes = {};

                Class thisClass = Class.forName("android.widget.TextView");
                Method assumeLayout = thisClass.getDeclaredMethod("assumeLayout", paramTypes);

                assumeLayout.setAccessible(true);

                assumeLayout.invoke(this);
            }catch (Exception e){
                // If the reflective call fails, the text is drawn normally and every extra pass is
                // skipped for this frame.
                super.onDraw(canvas);
                e.printStackTrace();
                return;
            }
            layout = this.getLayout();
        }
        mIsDrawing = true;
        // The colors and paint are saved here so the view paint can be put back after the shadow
        // pass and at the end.
        restoreColors = getTextColors();
        restoreColor = getCurrentTextColor();
        restorePaint.set(getPaint());

        if (mShadowPaint != null) {
            // The whole paint is swapped for mShadowPaint, super draws the text with it, and the
            // saved paint is restored before the main pass.
            getPaint().set(mShadowPaint);
            super.onDraw(canvas);
            getPaint().set(restorePaint);
        }

        float[] f = {0.0F, -1.0F, 0.5F};

        // The gradient pass draws the whole text as one run at the first line's left edge and
        // baseline, in place of the normal fill.
        if (mGradientPaint != null && layout != null) {
            float left = this.getLayout().getLineLeft(0);
            // We need to set typeface, otherwise it will use default font
            mGradientPaint.setTypeface(this.getTypeface());

            canvas.drawText(this.getText().toString(), left, layout.getLineBaseline(0), mGradientPaint);
        } else {
            super.onDraw(canvas);
        }
        // The outline is drawn after the fill so it sits on top; it starts at the left padding and
        // the first line's baseline.
        if (mStrokeWidth > 0) {
            mStrokeTextPaint.set(getPaint());
            mStrokeTextPaint.setStyle(Paint.Style.STROKE);
            mStrokeTextPaint.setStrokeWidth(mStrokeWidth);
            mStrokeTextPaint.setColor(mStrokeColor);
            mStrokeTextPaint.setTypeface(getTypeface());
            // Disable mask filter on stroke
            mStrokeTextPaint.setMaskFilter(null);
            if (layout != null) {
                canvas.drawText(this.getText().toString(), 0 + this.getPaddingLeft(), layout.getLineBaseline(0),
                        mStrokeTextPaint);
            }
        }
        // Drawn last, over the stroke. Example: an offset of (4, 1) gives a stroke width of
        // sqrt(4) = 2 px.
        if (mInnerShadowBlur > 0) {
            mStrokeTextPaint.set(getPaint());
            mStrokeTextPaint.setMaskFilter(mBlurMaskFilter);
            mStrokeTextPaint.setStyle(Paint.Style.STROKE);
            mStrokeTextPaint.setColor(mInnerShadowColor);
            mStrokeTextPaint.setTypeface(getTypeface());
            mStrokeTextPaint.setStrokeWidth((float) Math.sqrt(mInnerShadowOffset.x * mInnerShadowOffset.y));
            if (layout != null) {
                canvas.drawText(this.getText().toString(), 0 + this.getPaddingLeft(), layout.getLineBaseline(0),
                        mStrokeTextPaint);
            }
        }
        // Undoes any paint changes made while drawing, so later layout and measuring see the
        // original paint.
        getPaint().set(restorePaint);
        mIsDrawing = false;
    }

    private void restoreTextColor() {
        // Puts back the color state list saved in onDraw; without one, the single saved color is
        // used, and a saved color not above 0 is replaced by mStrokeColor.
        if (restoreColors != null) {
            this.setTextColor(restoreColors);
        } else {
            this.setTextColor(restoreColor > 0 ? restoreColor : mStrokeColor);
        }
    }

    @Override
    public Typeface getTypeface() {
        // Caches the typeface built by ReactFontManager from the family and style of the first
        // CustomStyleSpan on the text. Without such a span it returns null and checks again on the
        // next call; once a typeface is cached, later span changes are not read.
        if(mTypeface == null){
            SpannableString spannableString = new SpannableString(getText());
            try {
                CustomStyleSpan[] customStyleSpans = spannableString.getSpans(0, getText().length(), (Class<CustomStyleSpan>) Class.forName("com.facebook.react.views.text.CustomStyleSpan"));
                if (customStyleSpans.length > 0) {
                    CustomStyleSpan customStyleSpan = customStyleSpans[0];
                    String font = customStyleSpan.getFontFamily();
                    customStyleSpan.getWeight();
                    int style = customStyleSpan.getStyle();
                    mTypeface = ReactFontManager.getInstance().getTypeface(font, style, getContext().getAssets());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mTypeface;
    }

    static private interface SizeTester {
        /**
         * @param suggestedSize  Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it takes less space than {@code availableSpace}, > 0
         * otherwise
         */
        public int onTestSize(int suggestedSize, RectF availableSpace);
    }

    public LabelView(Context context) {
        super(context);
        // Runs after the superclass constructor has finished, so the measuring paint and the
        // ceiling reflect the view's initial state.
        initialize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Refits on every text edit.
        reAdjust();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached sizes depend on the box, so they are dropped before any size change is handled.
        mTextCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            reAdjust();
            // The gradient is rebuilt from the current view paint for the new height and width,
            // and skipped when the height is 0.
            if (h != 0 && mGradientPaint != null) {
                mGradientPaint.set(getPaint());
                mGradientPaint.setup(h, w, h * 0.2f);
            }
        }
    }
}
