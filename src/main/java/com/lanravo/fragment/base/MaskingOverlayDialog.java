/*
 * Builds a fullscreen, undimmed overlay dialog whose content sits inside a MaskingFrameLayout
 * painted with a mask color except over the given areas. Callers set the color and areas before
 * the view is created, and both are saved to and restored from the instance Bundle so they survive
 * recreation. Subclasses supply the content through createView, which onCreateView calls with the
 * masking layout as the container.
 */
package com.lanravo.fragment.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.widget.MaskingFrameLayout;

import java.util.Arrays;

public abstract class MaskingOverlayDialog extends OverlayDialogFragment {

	private static final String ARG_MASK_AREAS = ".maskAreas";
	private static final String ARG_MASK_COLOR = ".maskColor";

	protected Rect[] mMaskAreas;
	/**
	 * Boxed so that null can mean unset: onCreateView then falls back to the tutorial_overlay
	 * color, and onSaveInstanceState skips saving it.
	 */
	protected Integer mMaskColor;

	public void setMaskColor(int aMaskColor) {
		mMaskColor = aMaskColor;
	}
	
	public void setMaskArea(Rect aMaskArea) {
		mMaskAreas = new Rect[] { aMaskArea };
	}
	
	public void setMaskAreas(Rect... aMaskAreas) {
		mMaskAreas = aMaskAreas;
	}
	
	public void setMask(int aMaskColor, Rect... aMaskedAreas) {
		mMaskColor = aMaskColor;
		mMaskAreas = aMaskedAreas;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen(true);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(ARG_MASK_COLOR)) {
				mMaskColor = savedInstanceState.getInt(ARG_MASK_COLOR);
			}
			if (savedInstanceState.containsKey(ARG_MASK_AREAS)) {
				Parcelable[] areas = savedInstanceState.getParcelableArray(ARG_MASK_AREAS);
				// getParcelableArray returns a Parcelable[], so its elements are copied into a new
				// Rect[] to match the field's type, since a direct cast of that array would throw.
				mMaskAreas = Arrays.copyOf(areas, areas.length, Rect[].class);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMaskColor != null) {
			outState.putInt(ARG_MASK_COLOR, mMaskColor);
		}
		if (mMaskAreas != null) {
			outState.putParcelableArray(ARG_MASK_AREAS, mMaskAreas);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
    	if (getDialog() != null) {
    		getDialog().getWindow().setDimAmount(0f);
    	}
		if (mMaskColor == null) {
			mMaskColor = getResources().getColor(R.color.tutorial_overlay);
		}
		MaskingFrameLayout maskingFrameLayout = new MaskingFrameLayout(getActivity(), mMaskColor, mMaskAreas);
		View view = createView(inflater, maskingFrameLayout, savedInstanceState);
		// If createView already attached its view to the container, the layout has a child and
		// adding it again is skipped; otherwise the returned view is added to fill the layout.
		if (maskingFrameLayout.getChildCount() == 0) {
			maskingFrameLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return maskingFrameLayout;
	}
	
	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
