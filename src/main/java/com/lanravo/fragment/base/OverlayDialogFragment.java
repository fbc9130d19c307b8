package com.lanravo.fragment.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanravo.util.ViewUtils;

/**
 * A dialog drawn over the current screen, without a title bar. Subclasses may also be added into a
 * container like a plain fragment; getDialog() is then null and only the view is shown.
 */
public class OverlayDialogFragment extends DialogFragment {

    private boolean mFullscreen;

    /**
     * A full-screen dialog fills the window with a transparent background, so the layout draws
     * everything. It takes effect when the dialog starts, so it may be set up to onCreateView.
     */
    public void setFullscreen(boolean aFullscreen) {
        mFullscreen = aFullscreen;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mFullscreen && getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public static <T extends View> T byId(View aView, @IdRes int aId) {
        return ViewUtils.byId(aView, aId);
    }

    /**
     * Looks up the view and sets its click listener.
     */
    public static <T extends View> T byIdWithClick(View aView, @IdRes int aId, View.OnClickListener aListener) {
        T view = byId(aView, aId);
        view.setOnClickListener(aListener);
        return view;
    }

    /**
     * A short toast standing in for a proper message on screen.
     */
    public void placeholderToast(String aMessage) {
        ViewUtils.placeholderToast(getActivity(), aMessage);
    }
}
