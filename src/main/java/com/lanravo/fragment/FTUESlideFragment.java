package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;

/**
 * The first-run slides shown when the intro ad does not play: the three ImageSlideFragment slides
 * in turn, over and over, while FTUEFragment counts the intro down. FTUEFragment starts the show
 * and pauses it.
 */
public class FTUESlideFragment extends Fragment {

    private static final int SLIDE_COUNT = 3;
    /**
     * How long each slide stays on screen.
     */
    private static final long SLIDE_DURATION_MS = 4000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mSlideIndex;

    private final Runnable mNextSlide = new Runnable() {
        @Override
        public void run() {
            showSlide((mSlideIndex + 1) % SLIDE_COUNT);
            mHandler.postDelayed(this, SLIDE_DURATION_MS);
        }
    };

    public FTUESlideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ftue_slide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSlide(0);
    }

    /**
     * Moves on to the next slide every SLIDE_DURATION_MS until paused. Starting again after a
     * pause goes on from the slide on screen.
     */
    public void startSlideShow() {
        mHandler.removeCallbacks(mNextSlide);
        mHandler.postDelayed(mNextSlide, SLIDE_DURATION_MS);
    }

    /**
     * Also called by FTUEFragment when it pauses the intro, so the slides stop with its countdown.
     */
    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mNextSlide);
    }

    private void showSlide(int aIndex) {
        // The show can outlive the screen; a slide is only put into an attached fragment.
        if (!isAdded()) {
            return;
        }
        mSlideIndex = aIndex;
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.skz_ftue_slide_container, ImageSlideFragment.newInstance(aIndex))
                .commit();
    }
}
