/*
 * Draws a win/tie/loss record as a line chart. Each character becomes a ring placed at the top
 * (win), middle (tie) or bottom (loss) of the view, spaced evenly across the width, with segments
 * joining neighbours. init reads the record, ring radius and stroke width from XML attributes.
 * onLayout builds vertical gradients for the current height and then calls computeGraphics, which
 * turns the record into segment and ring geometry with one shader per item. onDraw paints a shadow
 * copy shifted down by mShadowDy first, then the colored segments and rings, and finally clears
 * the inside of each ring.
 */
package com.lanravo.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.lanravo.R;
import com.lanravo.util.ContraUtils;

public class ProfileRecordView extends View
{
	private String mRecord;
	private float mRadius;
	private float mPunch;
	private float mPadding;
	private float mSpacing;
	private float mShadowDy;

	private RectF[] mLines;
	private PointF[] mCircles;
	private Shader[] mLineShaders;
	private Shader[] mCircleShaders;

	private Shader mGradientCircleWin;
	private Shader mGradientCircleTie;
	private Shader mGradientCircleLoss;
	private Shader mGradientLineWinTie;
	private Shader mGradientLineWinLoss;
	private Shader mGradientLineTieLoss;

	private final RectF mBounds = new RectF();

	private final Paint mPaintShadow = new Paint();
	private final Paint mPaintLines = new Paint();
	private final Paint mPaintCircle = new Paint();
	private final Paint mPaintPunch = new Paint();

	public ProfileRecordView(Context context)
	{
		super(context);
		mShadowDy = 3;
		init(context, null);
	}

	public ProfileRecordView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mShadowDy = 3;
		init(context, attrs);
	}

	public ProfileRecordView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mShadowDy = 3;
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ProfileRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		mShadowDy = 3;
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		// A software layer keeps the CLEAR paint that hollows the rings limited to this view's own
		// pixels.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		float stroke = getResources().getDimension(R.dimen.skz_profile_record_stroke_width);
		// The default radius is 8 dp converted to pixels; the radius attribute overrides it.
		mRadius = 8 * getResources().getDisplayMetrics().density;
		if (attrs != null)
		{
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Lanravo_ProfileRecordView);
			try
			{
				mRecord = array.getString(R.styleable.Lanravo_ProfileRecordView_record);
				// Upper-casing lets lower-case w, n and l in XML match the upper-case cases used
				// when building geometry.
				if (mRecord != null) mRecord = mRecord.toUpperCase();
				mRadius = array.getDimension(R.styleable.Lanravo_ProfileRecordView_radius, mRadius);
				stroke = array.getDimension(R.styleable.Lanravo_ProfileRecordView_stroke, stroke);
			}
			catch (Exception e)
			{
				ContraUtils.log(getClass().getSimpleName(), "e", e, "Failed to get attributes for ProfileRecordView!");
			}
			finally
			{
				array.recycle();
			}
		}

		// The punch disc sits just inside the ring's stroke. With radius 8 and stroke 4 the stroke
		// covers 6 to 10, and the punch radius is 8 - 1.6 = 6.4, so it clears the centre plus a
		// sliver of the inner edge.
		mPunch = mRadius - stroke * 0.4f;
		// Radius plus half a stroke keeps the outer edge of the first and last rings inside the
		// view. For example, 8 + 4 / 2 = 10 px from each side.
		mPadding = mRadius + stroke / 2;

		mPaintShadow.setColor(getResources().getColor(R.color.skz_profile_shadow));
		mPaintShadow.setStyle(Paint.Style.STROKE);
		mPaintShadow.setStrokeWidth(stroke);
		mPaintShadow.setAntiAlias(true);

		mPaintLines.setStyle(Paint.Style.STROKE);
		mPaintLines.setStrokeWidth(stroke);
		mPaintLines.setAntiAlias(true);

		mPaintCircle.setStyle(Paint.Style.STROKE);
		mPaintCircle.setStrokeWidth(stroke);
		mPaintCircle.setAntiAlias(true);

		mPaintPunch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaintPunch.setColor(0x00000000);
		mPaintPunch.setAntiAlias(true);
	}

	/**
	 * Set the record representation.
	 * <br>
	 * One character per game, where W = Win, L = Loss, and N = Tie
	 * e.g. WWNWLWN
	 *
	 * @param aRecord the record string
	 */
	public void setRecord(String aRecord)
	{
		// Geometry is rebuilt right away. If the view has no size yet, computeGraphics clears
		// mLines and onLayout rebuilds it later.
		mRecord = aRecord.toUpperCase();
		ContraUtils.log(getClass().getSimpleName(), "d", String.format("Record: %S", aRecord));
		invalidate();

		computeGraphics();
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// The gradients and positions depend on the size, so they are rebuilt only when the bounds
		// change.
		if (!changed) return;

		int w = right - left;
		int h = bottom - top;
		if (w != 0 && h != 0)
		{
			mBounds.set(0, 0, w, h);
			float tide = mPadding;
			float mY = mBounds.centerY();

			Resources res = getResources();
			int wT = res.getColor(R.color.skz_profile_win_top);
			int wB = res.getColor(R.color.skz_profile_win_bottom);
			int tT = res.getColor(R.color.skz_profile_tie_top);
			int tB = res.getColor(R.color.skz_profile_tie_bottom);
			int lT = res.getColor(R.color.skz_profile_loss_top);
			int lB = res.getColor(R.color.skz_profile_loss_bottom);

			// Each ring gradient spans the band its row occupies: 0 to 2 * padding for wins, the
			// centre plus or minus padding for ties, and the bottom 2 * padding for losses.
			mGradientCircleWin = new LinearGradient(0, 0, 0, 2 * tide, wT, wB, Shader.TileMode.CLAMP);
			mGradientCircleTie = new LinearGradient(0, mY - tide, 0, mY + tide, tT, tB, Shader.TileMode.CLAMP);
			mGradientCircleLoss = new LinearGradient(0, h - 2 * tide, 0, h, lT, lB, Shader.TileMode.CLAMP);

			// Line gradients run from the bottom color of the upper row to the top color of the
			// lower row, so a segment blends between the rings it joins.
			mGradientLineWinLoss = new LinearGradient(0, tide, 0, h - tide, wB, lT, Shader.TileMode.CLAMP);
			mGradientLineWinTie = new LinearGradient(0, tide, 0, mY - tide, wB, tT, Shader.TileMode.CLAMP);
			mGradientLineTieLoss = new LinearGradient(0, mY + tide, 0, h - tide, tB, lT, Shader.TileMode.CLAMP);

			computeGraphics();
		}
	}

	private void computeGraphics()
	{
		// With no record or no size yet, a null mLines makes onDraw skip drawing.
		if (mRecord == null || mRecord.length() <= 0 || mBounds.isEmpty())
		{
			mLines = null;
			return;
		}

		// Rings are spread evenly between the left and right padding. A width of 200, padding of
		// 10 and record WLW give (200 - 20) / 2 = 90 px between centres.
		mSpacing = (mBounds.width() - 2 * mPadding) / (mRecord.length() - 1);

		// A record of n games gives n - 1 segments and n rings.
		mLines = new RectF[mRecord.length() - 1];
		mLineShaders = new Shader[mLines.length];
		buildLines();

		mCircles = new PointF[mRecord.length()];
		mCircleShaders = new Shader[mCircles.length];
		buildCircles();
	}

	private void buildLines()
	{
		// Segment x runs from ring x to ring x + 1. Its y is the top padding for a win or any
		// other character, and the centre for a tie. For a loss it is the bottom less padding and
		// the shadow offset, so the shifted shadow still fits.
		for (int x = 0; x < mRecord.length() - 1; x++)
		{
			String current = mRecord.substring(x, x + 1);
			String next = mRecord.substring(x + 1, x + 2);

			float ax = mPadding + x * mSpacing;
			float ay = mPadding;
			switch (current)
			{
				case "N":
					ay = mBounds.centerY();
					break;
				case "L":
					ay = mBounds.height() - mPadding - mShadowDy;
					break;
			}

			float bx = mPadding + (x + 1) * mSpacing;
			float by = mPadding;
			switch (next)
			{
				case "N":
					by = mBounds.centerY();
					break;
				case "L":
					by = mBounds.height() - mPadding - mShadowDy;
					break;
			}

			// The RectF only holds the two endpoints, so bottom may be above top.
			mLines[x] = new RectF(ax, ay, bx, by);
			// The gradients are fixed in view space, so WL and LW share one. WW and NN reuse the
			// win-tie gradient, and LL reuses the win-loss one.
			switch (current + next)
			{
				case "WN":
				case "NW":
				case "WW":
				case "NN":
					mLineShaders[x] = mGradientLineWinTie;
					break;
				case "NL":
				case "LN":
					mLineShaders[x] = mGradientLineTieLoss;
					break;
				case "WL":
				case "LW":
				case "LL":
					mLineShaders[x] = mGradientLineWinLoss;
					break;
			}
		}
	}

	private void buildCircles()
	{
		for (int i = 0; i < mRecord.length(); i++)
		{
			String ch = mRecord.substring(i, i + 1);
			// For a one-game record the spacing from computeGraphics divides by zero. Resetting it
			// to 1 keeps cx finite, and with i = 0 the ring sits at the left padding.
			if (mRecord.length() == 1)
			{
				mSpacing = 1;
			}
			float cx = mPadding + i * mSpacing;
			float cy = mPadding;
			mCircleShaders[i] = mGradientCircleWin;
			if ("N".equals(ch))
			{
				cy = mBounds.centerY();
				mCircleShaders[i] = mGradientCircleTie;
			}
			else if ("L".equals(ch))
			{
				cy = mBounds.height() - mPadding - mShadowDy;
				mCircleShaders[i] = mGradientCircleLoss;
			}
			mCircles[i] = new PointF(cx, cy);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mRecord == null || mLines == null)
		{
			return;
		}

		// Shadows are drawn first, offset down by mShadowDy, so the colored strokes drawn
		// afterwards cover their upper part.
		for (RectF line : mLines)
		{
			canvas.drawLine(line.left, line.top + mShadowDy, line.right, line.bottom + mShadowDy, mPaintShadow);
		}
		for (PointF circle : mCircles)
		{
			canvas.drawCircle(circle.x, circle.y + mShadowDy, mRadius, mPaintShadow);
		}

		for (int i = 0; i < mLines.length; i++)
		{
			mPaintLines.setShader(mLineShaders[i]);
			canvas.drawLine(mLines[i].left, mLines[i].top, mLines[i].right, mLines[i].bottom, mPaintLines);
		}

		for (int i = 0; i < mCircles.length; i++)
		{
			mPaintCircle.setShader(mCircleShaders[i]);
			canvas.drawCircle(mCircles[i].x, mCircles[i].y, mRadius, mPaintCircle);
			// Clearing a disc inside each ring removes the segment ends and shadow within it,
			// which leaves the rings hollow.
			canvas.drawCircle(mCircles[i].x, mCircles[i].y, mPunch, mPaintPunch);
		}
	}
}
