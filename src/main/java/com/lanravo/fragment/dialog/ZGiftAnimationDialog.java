/*
 * Plays a transparent full-screen overlay in which 25 coin images fly from just above a gift image
 * to the footer balance text, while that text counts up by the gifted amount; it then notifies the
 * target fragment and dismisses itself. show() stores the window coordinates of the gift image and
 * the footer in the arguments, and onActivityCreated turns them into a Rect and two Points.
 * onResume posts mAnimate, which shifts them into frame coordinates and calls animate().
 * mAnimations is non-null only while a run is in progress.
 */
package com.lanravo.fragment.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;
import java.util.List;

public class ZGiftAnimationDialog extends OverlayDialogFragment
{
	private static final String TAG = ZGiftAnimationDialog.class.getCanonicalName();
	
	private static final String ARG_AMOUNT_Z = ".freeAmountZ";
	private static final String ARG_GIFT_BOX = ".posGiftBox";
	private static final String ARG_ANIM_START = ".animStart";
	private static final String ARG_ANIM_STOP = ".animStop";
	
	private FrameLayout mFrame;
	private Point mStartPos;
	private Point mStopPos;
	private int mAmountFreeZ;
	private Rect mGiftBox;
	
	private AnimatorSet mAnimations;
	private ZGiftAnimationListener mListener;
	private TextView mFooterZ;
	
	/**
	 * Runs once the frame is laid out, when getLocationInWindow gives its real offset. Subtracting
	 * that offset turns window coordinates into margins inside the frame: a gift at window y 400
	 * in a frame at y 50 gets top margin 350. The stored values are shifted in place.
	 */
	private Runnable mAnimate = new Runnable()
	{
		@Override
		public void run()
		{
			int[] framePos = new int[2];
			mFrame.getLocationInWindow(framePos);
			mGiftBox.offset(-framePos[0], -framePos[1]);
			mStartPos.offset(-framePos[0], -framePos[1]);
			mStopPos.offset(-framePos[0], -framePos[1]);
			ContraUtils.log(getClass().getSimpleName(), "d", String
					.format("Gift Box: [%dx%d] (%d, %d)", mGiftBox.width(), mGiftBox.height(), mGiftBox.left, mGiftBox.top));
			animate();
		}
	};
	
	public interface ZGiftAnimationListener
	{
		public void onZGiftAnimationComplete();
	}
	
	/**
	 * Positions are measured here because the overlay has no access to the caller's views later.
	 * The start point lies a third of the image's width to the right of its top-left corner and a
	 * third of its height above it: an image at (100, 400) sized 90x60 gives (130, 380). The stop
	 * point is the footer's corner moved in by its text padding on both axes.
	 */
	public static ZGiftAnimationDialog show(Fragment aFragment, ImageView aGiftImageZ, int aAmountFreeZ)
	{
		ZGiftAnimationDialog dialog = new ZGiftAnimationDialog();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		args.putInt(ARG_AMOUNT_Z, aAmountFreeZ);
		int[] pos_box = new int[4];
		aGiftImageZ.getLocationInWindow(pos_box);
		pos_box[2] = aGiftImageZ.getWidth();
		pos_box[3] = aGiftImageZ.getHeight();
		args.putIntArray(ARG_GIFT_BOX, pos_box);
		int[] pos_start = { pos_box[0] + (int) (aGiftImageZ.getWidth() / 3f), pos_box[1] - (int) (aGiftImageZ.getHeight() / 3f) };
		args.putIntArray(ARG_ANIM_START, pos_start);
		int[] pos_stop = new int[2];
		View zFooter = aFragment.getActivity().findViewById(R.id.skz_home_footer_z);
		zFooter.getLocationInWindow(pos_stop);
		int pad = aFragment.getResources().getDimensionPixelSize(R.dimen.skz_home_footer_text_padding);
		pos_stop[0] += pad;
		pos_stop[1] += pad;
		args.putIntArray(ARG_ANIM_STOP, pos_stop);
		dialog.setTargetFragment(aFragment, 0);
		dialog.show(aFragment.getFragmentManager(), TAG);
		return dialog;
	}
	
	public static void dismiss(FragmentActivity aHomeActivity)
	{
		Fragment fragment = aHomeActivity.getSupportFragmentManager().findFragmentByTag(TAG);
		if (fragment != null && fragment instanceof DialogFragment)
		{
			((DialogFragment) fragment).dismiss();
		}
	}
	
	/**
	 * Zero dim and no window animation keep the screen below fully visible and show the overlay at
	 * once. The returned frame stays empty until animate() adds coins to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		setFullscreen(true);
		if (getDialog() != null)
		{
			getDialog().getWindow().setDimAmount(0.0f);
			getDialog().getWindow().getAttributes().windowAnimations = R.anim.none;
		}
		mFooterZ = (TextView) getActivity().findViewById(R.id.skz_home_footer_z);
		mFrame = new FrameLayout(getActivity());
		return mFrame;
	}
	
	/**
	 * The gift array holds left, top, width and height, so right and bottom are sums. Completion
	 * is reported only if the target fragment implements ZGiftAnimationListener.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mAmountFreeZ = getArguments().getInt(ARG_AMOUNT_Z);
		int[] pos = getArguments().getIntArray(ARG_GIFT_BOX);
		mGiftBox = new Rect(pos[0], pos[1], pos[0] + pos[2], pos[1] + pos[3]);
		int[] start = getArguments().getIntArray(ARG_ANIM_START);
		mStartPos = new Point(start[0], start[1]);
		int[] stop = getArguments().getIntArray(ARG_ANIM_STOP);
		mStopPos = new Point(stop[0], stop[1]);
		if (getTargetFragment() instanceof ZGiftAnimationListener)
		{
			mListener = (ZGiftAnimationListener) getTargetFragment();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Wait until the frame becomes visible
		mFrame.post(mAnimate);
	}
	
	/**
	 * Plays four animators per coin plus one counter animator in a single AnimatorSet, whose end
	 * listener runs after all of them have finished. The null check makes the method return at
	 * once while a run is active.
	 */
	private void animate()
	{
		synchronized (this)
		{
			if (mAnimations != null)
			{
				return;
			}
			int n = 25;
			int duration = 1000;
			Interpolator linear = new AccelerateInterpolator();
			Interpolator interpolator = new AnticipateInterpolator(3f);
			List<Animator> animations = new ArrayList<Animator>();
			for (int i = 0; i < n; i++)
			{
				final ImageView coin = new ImageView(getActivity());
				coin.setImageResource(R.drawable.ic_z_footer);
				float scale = (float) (0.5 + Math.random());
				coin.setScaleX(scale);
				coin.setScaleY(scale);
				coin.setVisibility(View.INVISIBLE);
				
				FrameLayout.LayoutParams coinLayout = new FrameLayout.LayoutParams(-2, -2);
				coinLayout.setMargins(mStartPos.x, mStartPos.y, 0, 0);
				mFrame.addView(coin, coinLayout);
				// Later coins get a wider random spread. Coin 0 waits 15 ms, while coin 24 waits
				// between 15 and 1095 ms (15 + 24 × 45).
				int delay = (int) (15 + i * Math.random() * 45);
				// Animation for Scale
				{
					ObjectAnimator animator = ObjectAnimator.ofFloat(coin, "scaleX", scale, 1f);
					animator.setInterpolator(linear);
					animator.setDuration(duration - 200);
					animator.setStartDelay(delay);
					animations.add(animator);
				}
				{
					ObjectAnimator animator = ObjectAnimator.ofFloat(coin, "scaleY", scale, 1f);
					animator.setInterpolator(linear);
					animator.setDuration(duration - 200);
					animator.setStartDelay(delay);
					animations.add(animator);
				}
				// Animation for Position
				{
					ObjectAnimator animator = ObjectAnimator.ofFloat(coin, "translationX", 0, mStopPos.x - mStartPos.x);
					animator.setDuration(duration);
					animator.setStartDelay(delay);
					animations.add(animator);
				}
				{
					// AnticipateInterpolator(3f) first pulls the coin away from the target
					// vertically before moving it there. With X on the default interpolator, the
					// path therefore curves.
					ObjectAnimator animator = ObjectAnimator.ofFloat(coin, "translationY", 0, mStopPos.y - mStartPos.y);
					animator.setInterpolator(interpolator);
					animator.setDuration(duration);
					animator.setStartDelay(delay);
					animations.add(animator);
					// Only this animator toggles visibility, so each coin is hidden during its
					// delay and after it lands. The pivots are set to the bottom-right corner once
					// the coin has been measured.
					animator.addListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationStart(Animator animator)
						{
							coin.setPivotY(coin.getHeight());
							coin.setPivotX(coin.getWidth());
							coin.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationEnd(Animator animator)
						{
							coin.setVisibility(View.GONE);
						}
					});
				}
			}
			// The counter starts after a 1000 ms delay and climbs for one second while the coins
			// land. A balance of 40 and a gift of 10 show 40 rising to 50.
			int currentZBalance = LanravoUserPreferences.instance(getActivity()).getUser().getZBalance();
			ValueAnimator zAnimator = ValueAnimator.ofInt(currentZBalance, currentZBalance + mAmountFreeZ);
			zAnimator.setDuration(duration);
			zAnimator.setStartDelay(duration);
			zAnimator.setInterpolator(new DecelerateInterpolator());
			zAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					mFooterZ.setText(animation.getAnimatedValue() + "");
					
				}
			});
			animations.add(zAnimator);
			mAnimations = new AnimatorSet();
			mAnimations.playTogether(animations);
			// Clearing mAnimations marks the run as finished, so cancelAnimations() will not
			// notify or dismiss a second time.
			mAnimations.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animator)
				{
					mAnimations = null;
					if (mListener != null)
					{
						mListener.onZGiftAnimationComplete();
					}
					dismissAllowingStateLoss();
				}
			});
			mAnimations.start();
			ContraUtils.log(getClass().getSimpleName(), "d", String
					.format("Animating: (%d, %d) -> (%d, %d)", mStartPos.x, mStartPos.y, mStopPos.x, mStopPos.y));
			
			ImageView boxFront = new ImageView(getActivity());
			boxFront.setImageResource(R.drawable.img_gift_open_front_zdialog_store);
			FrameLayout.LayoutParams boxFrontLayoutParams = new FrameLayout.LayoutParams(mGiftBox.width(), mGiftBox.height());
			boxFrontLayoutParams.setMargins(mGiftBox.left, mGiftBox.top, 0, 0);
		}
	}
	
	/**
	 * If a run is still active, completion is reported and the dialog is dismissed at once.
	 * mListener is cleared before cancel() because cancelling an AnimatorSet also calls its
	 * onAnimationEnd, which would otherwise notify the listener again.
	 */
	private void cancelAnimations()
	{
		mFrame.removeCallbacks(mAnimate);
		if (mAnimations != null)
		{
			ContraUtils.log(getClass().getSimpleName(), "d", "Cancelling Animations..");
			if (mListener != null)
			{
				mListener.onZGiftAnimationComplete();
			}
			dismissAllowingStateLoss();
			mListener = null;
			mAnimations.cancel();
		}
	}
	
	@Override
	public void onDestroy()
	{
		cancelAnimations();
		super.onDestroy();
	}
}
