/*
 * Builds the progress modal layout as a plain Dialog tied to an Activity, without a fragment. The
 * constructor styles a rounded, translucent box in the theme color, hides the message text and
 * starts a looping three-frame dot animation. It then wraps the view in a Dialog that cannot be
 * cancelled and has no dimming. show and hide pass the work to the UI thread through
 * runOnUiThread, so either can be called from a background thread.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.ViewUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

public class LoadingIndicatorDialog {

    Activity mActivity;
    Dialog dialog;

    public LoadingIndicatorDialog(Activity activity) {
        mActivity = activity;

        //inflate the layout
        LayoutInflater li = LayoutInflater.from(mActivity);
        // The content view is passed as the parent so layout parameters resolve, while
        // attachToRoot false leaves the view detached for the dialog to own.
        ViewGroup container = (ViewGroup)mActivity.findViewById(android.R.id.content);
        View rootView = li.inflate(R.layout.fragment_progress_modal, container, false);

        //modifications to the layout's elements
        setupProgressBarBackground(rootView);
        setupProgressBarText(rootView);
        setupDotAnimation(rootView);

        //instantiate the dialog
        dialog = new Dialog(mActivity);
        dialog.setContentView(rootView);
        // Neither the back key nor a tap outside closes the dialog, so only hide() removes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background and no dimming leave only the rounded box drawn over the
        // activity.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void setupProgressBarBackground(View rootView) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The theme's primary color is blended with its tertiary opacity to give the translucent
        // fill.
        gradientDrawable.setColor(LanravoStyleManager.applyOpacityToHexColor(
                ThemeStyleManager.getViewPrimaryColor(),
                ThemeStyleManager.getOpacityTertiary()));
        gradientDrawable.setCornerRadius(10);

        ViewUtils.byId(rootView, R.id.progress_bar_background).setBackground(gradientDrawable);
    }

    private void setupDotAnimation(View view) {
        // If getResources() returns null, no animation is set up and the dots area stays empty.
        if (mActivity.getResources() == null) {
            return; // Do nothing if we don't have a resource collection
        }
        BitmapDrawable frame_0 = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.loading_dots_0);
        BitmapDrawable frame_1 = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.loading_dots_1);
        BitmapDrawable frame_2 = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.loading_dots_2);

        AnimationDrawable loadingAnimation = new AnimationDrawable();
        // Looping is turned on; three 200 ms frames make one 600 ms cycle.
        loadingAnimation.setOneShot(false);
        loadingAnimation.addFrame(frame_0, 200);
        loadingAnimation.addFrame(frame_1, 200);
        loadingAnimation.addFrame(frame_2, 200);

        ImageView loadingDots = ViewUtils.byId(view, R.id.loading_dots);
        loadingDots.setImageDrawable(loadingAnimation);
        loadingAnimation.start();
    }

    private void setupProgressBarText(View rootView) {
        TextView msg = ViewUtils.byId(rootView, R.id.progress_bar_text);
        // This class has no message option, so the text view is always hidden.
        msg.setVisibility(View.GONE);
    }

    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismiss removes the window but keeps the dialog instance, so show() can display it again.
                dialog.dismiss();
            }
        });
    }
}
