/*
 * Shows an achievements menu with a Ticketz button and a Trophies button, styled from
 * ThemeStyleManager. onCreate has to run before onCreateView, because themeMenu and the touch
 * listener use the normal and pressed button drawables it loads. Each button gets the touch
 * listener, which swaps backgrounds and keeps the shared onClick flag, and the click listener,
 * which acts only while that flag is still true. Both actions first clear the activity's fragment
 * back stack; Trophies then pushes a new TrophyHomeFragment into the contents container.
 */
package com.lanravo.fragment;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontTextView;

public class AchievementsFragment extends ThemeableFragment {

    private View mRootView;
    private GradientDrawable mButtonBackground;
    private GradientDrawable mButtonPressedBackground;
    /**
     * Set true on ACTION_DOWN and false once the finger leaves the pressed view; both buttons
     * share it, and mListener reads it to drop taps that were dragged off.
     */
    private boolean onClick;

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The listener is set only on the two menu buttons, which themeMenu also casts to
            // AppCompatImageView.
            AppCompatImageView imgView = (AppCompatImageView) view;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                imgView.setBackground(mButtonPressedBackground);
                onClick = true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Bounds are in the view's own coordinates, matching getX and getY; moving to x =
                // -5, for example, falls outside, restores the normal background and cancels the
                // click.
                Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                if (!rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    imgView.setBackground(mButtonBackground);
                    onClick = false;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                imgView.setBackground(mButtonBackground);
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs and calls mListener on release.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getApplicationContext();
        mButtonBackground = ThemeStyleManager.getBtnGradientTwo();
        mButtonPressedBackground = ThemeStyleManager.getDarkenedBtnGradientTwo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_achievements, container, false);
        themeMenu();
        // The touch listener must see ACTION_DOWN and set onClick before the click listener checks
        // it on release.
        for (int id : new int[] {R.id.achievements_menu_ticketz_button, R.id.achievements_menu_trophies_button}) {
            mRootView.findViewById(id).setOnTouchListener(mTouchListener);
            mRootView.findViewById(id).setOnClickListener(mListener);
        }
        return mRootView;
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            int aViewId = aView.getId();
            if (aViewId == R.id.achievements_menu_ticketz_button && onClick) {
                showTicketz();
            } else if (aViewId == R.id.achievements_menu_trophies_button && onClick) {
                showTrophies();
            }
        }
    };

    private void themeMenu() {
        int viewPrimaryColor = ThemeStyleManager.getViewPrimaryColor();
        int iconFontColor = ThemeStyleManager.getBtnTextColorTwo();
        double containerOpacity = ThemeStyleManager.getOpacityTertiary();
        Typeface typeface = ThemeStyleManager.getFontSecondary(getContext());
        // A solid fill built as a two-stop gradient of one color with rounded corners; the same
        // drawable is set on both outline views.
        int c1[] = {viewPrimaryColor, viewPrimaryColor};
        GradientDrawable gradientOutline = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c1);
        gradientOutline.setCornerRadius(10);

        View ticketzBackground = mRootView.findViewById(R.id.achievements_menu_ticketz_outline);
        AppCompatImageView ticketzButton = (AppCompatImageView) mRootView.findViewById(R.id.achievements_menu_ticketz_button);
        AppCompatImageView ticketzIcon = (AppCompatImageView) mRootView.findViewById(R.id.achievements_menu_ticketz_img);
        FontTextView ticketzText = (FontTextView) mRootView.findViewById(R.id.achievements_menu_ticketz_text);

        View trophiesBackground = mRootView.findViewById(R.id.achievements_menu_trophies_outline);
        AppCompatImageView trophiesButton = (AppCompatImageView) mRootView.findViewById(R.id.achievements_menu_trophies_button);
        AppCompatImageView trophiesIcon = (AppCompatImageView) mRootView.findViewById(R.id.achievements_menu_trophies_img);
        FontTextView trophiesText = (FontTextView) mRootView.findViewById(R.id.achievements_menu_trophies_text);
        AutoResizeTextView badgeViewTrophyText = (AutoResizeTextView) mRootView.findViewById(R.id.achievements_menu_trophy_badge_text);

        ticketzBackground.setBackground(gradientOutline);
        ticketzButton.setBackground(mButtonBackground);
        ticketzIcon.setColorFilter(iconFontColor);
        ticketzText.setTextColor(iconFontColor);
        ticketzText.setTypeface(typeface);

        trophiesBackground.setBackground(gradientOutline);
        trophiesButton.setBackground(mButtonBackground);
        trophiesIcon.setColorFilter(iconFontColor);
        trophiesText.setTextColor(iconFontColor);
        trophiesText.setTypeface(typeface);
        badgeViewTrophyText.setTypeface(typeface);

        View container = mRootView.findViewById(R.id.achievements_menu_container);
        // Only the container uses the tertiary opacity; the outlines keep the full primary color.
        container.setBackgroundColor(LanravoStyleManager.applyOpacityToHexColor(viewPrimaryColor, containerOpacity));
    }

    /**
     * Show Ticketz Fragment
     */
    private void showTicketz() {
        // only show Ticketz if we have the Lanravo Module object set up for JS
        if (LanravoModule.getInstance() != null) {
            FragmentManager fm;
            fm = getActivity().getSupportFragmentManager();

            LanravoModule.getInstance();
            LanravoModule.pushTicketzOTA();

            // Popping the first entry with POP_BACK_STACK_INCLUSIVE removes every entry, and
            // executePendingTransactions runs that queued pop at once.
            if (fm.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
                fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.executePendingTransactions();
            }
        }
    }

    /**
     * Show Trophies Fragment
     */
    private void showTrophies() {
        final Fragment fragment = new TrophyHomeFragment();
        FragmentManager fm;
        fm = getActivity().getSupportFragmentManager();

        // popBackStackImmediate clears the stack synchronously, so the replace below starts from
        // an empty back stack.
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStackImmediate(first.getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Registered with HomeActivity before the transaction is committed.
        HomeActivity.getHomeActivity().addPushedFragment(fragment);
        FragmentTransaction trans = fm.beginTransaction();

        // Arguments follow setCustomAnimations order: enter, exit, pop enter, pop exit, so going
        // back slides the trophy screen out to the right.
        trans.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_qtr_left,
                        R.anim.slide_in_qtr_left,
                        R.anim.slide_out_right)
                .replace(R.id.contents_container, fragment);
        // Adding the replace to the back stack lets back return to whatever the container held
        // before.
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Necessary for extending from {@link ThemeableFragment}
     *
     * @return Title for view pager
     */
    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_achievements);
    }
}
