/*
 * A DialogFragment loading modal with animated dots and an optional message passed in its
 * arguments. The static show methods first dismiss any fragment found under TAG, then create a new
 * one that cannot be cancelled and show it under that same tag. The dismiss helpers look the modal
 * up by TAG, so callers do not need to keep the instance. Showing and dismissing both depend on
 * TAG matching in the lookup.
 */
package com.lanravo.fragment.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

/**
 * Renders a progress modal with animated loading dots and an optional message
 * on top of the current activity's fragments.
 */
public class ProgressModalDialog extends OverlayDialogFragment {
    /**
     * The same tag is used both to show the modal and to find it again, which is how the dismiss
     * helpers locate it.
     */
    private static final String TAG = ProgressModalDialog.class.getCanonicalName();
    /**
     * Arguments key for the optional message; if it is absent, the text stays hidden.
     */
    private static final String ARG_MESSAGE = ".messageString";

    /**
     * Any earlier modal is dismissed first. A null manager returns a fragment that is never shown.
     * Exceptions from show, such as an IllegalStateException after the activity saved its state,
     * are logged and the fragment is still returned.
     */
    public static ProgressModalDialog show(FragmentManager aMgr) {
        dismiss(aMgr);
        ProgressModalDialog f = ProgressModalDialog.newInstance();
        if (aMgr != null) {
            try {
                f.show(aMgr, TAG);

            } catch (Exception e) {
                ContraUtils.log("ProgressModalDialog", "e", e, "Could not close progress modal");
            }
        }
        return f;
    }

    public static ProgressModalDialog show(String aMessage, FragmentManager aMgr) {
        dismiss(aMgr);
        ProgressModalDialog f = ProgressModalDialog.newInstance(aMessage);
        if (aMgr != null) {
            try {
                f.show(aMgr, TAG);

            } catch (Exception e) {
                ContraUtils.log("ProgressModalDialog", "e", e, "Could not close progress modal");
            }
        }
        return f;
    }

    /**
     * This depends on newInstance() having set a Bundle, so getArguments() is not null here. A
     * null message still adds the key, which shows an empty visible text line.
     */
    public static ProgressModalDialog newInstance(String aMessage) {
        ProgressModalDialog fragment = newInstance();
        fragment.getArguments().putString(ARG_MESSAGE, aMessage);
        return fragment;
    }

    public static ProgressModalDialog newInstance() {
        ProgressModalDialog fragment = new ProgressModalDialog();
        fragment.setArguments(new Bundle());
        // The dialog cannot be cancelled, so the back key and outside taps do not close it; only
        // the dismiss helpers do.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen(true);
        // STYLE_NO_FRAME keeps the current theme but drops the dialog frame.
        setStyle(STYLE_NO_FRAME, getTheme());

        // Guarded because the dialog or its window may not exist yet at this point.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setDimAmount(0f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        View rootView = aInflater.inflate(R.layout.fragment_progress_modal, aContainer, false);

        setupProgressBarBackground(rootView);
        setupProgressBarText(rootView);
        setupDotAnimation(rootView);

        return rootView;
    }

    private void setupProgressBarBackground(View rootView) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(LanravoStyleManager.applyOpacityToHexColor(
                                  ThemeStyleManager.getViewPrimaryColor(),
                                  ThemeStyleManager.getOpacityTertiary()));
        gradientDrawable.setCornerRadius(10);

        byId(rootView, R.id.progress_bar_background).setBackground(gradientDrawable);
    }

    private void setupProgressBarText(View rootView) {
        TextView msg = byId(rootView, R.id.progress_bar_text);
        msg.setVisibility(View.GONE);
        // The text is hidden by default and shown in the primary text color only when a message
        // key was supplied.
        if (getArguments().containsKey(ARG_MESSAGE)) {
            msg.setText(getArguments().getString(ARG_MESSAGE));
            msg.setVisibility(View.VISIBLE);
            msg.setTextColor(ThemeStyleManager.getTextColorPrimary());
        }
    }

    private void setupDotAnimation(View view) {
        BitmapDrawable frame_0 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_dots_0);
        BitmapDrawable frame_1 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_dots_1);
        BitmapDrawable frame_2 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_dots_2);

        AnimationDrawable loadingAnimation = new AnimationDrawable();
        loadingAnimation.setOneShot(false);
        // Three 200 ms frames repeat in a loop, giving a 600 ms cycle.
        loadingAnimation.addFrame(frame_0, 200);
        loadingAnimation.addFrame(frame_1, 200);
        loadingAnimation.addFrame(frame_2, 200);

        ImageView loadingDots = byId(view, R.id.loading_dots);
        loadingDots.setImageDrawable(loadingAnimation);
        loadingAnimation.start();
    }

    public static void dismiss(FragmentManager aMgr) {
        dismissInternal(aMgr, false);
    }

    public static void dismissAllowStateLoss(FragmentManager aMgr) {
        dismissInternal(aMgr, true);
    }

    /**
     * Does nothing if the manager is null or no DialogFragment is tagged TAG. Only the plain
     * dismiss path is wrapped in try/catch, because dismissing after the activity's state has been
     * saved throws; that exception is logged and not rethrown.
     */
    public static void dismissInternal(FragmentManager aMgr, Boolean allowStateLoss) {
        if (aMgr != null) {
            Fragment f = aMgr.findFragmentByTag(TAG);
            if (f != null && f instanceof DialogFragment) {

                // Allowing state loss lets the dismissal go through after the
                // activity's state has been saved.
                if (allowStateLoss) {
                    ((DialogFragment) f).dismissAllowingStateLoss();
                } else {
                    try {
                        ((DialogFragment) f).dismiss();
                    } catch (Exception e) {
                        ContraUtils.log("ProgressModalDialog", "e", e, "Tried to dismiss loading dialog, but could not");
                    }
                }
            }
        }
    }
}
