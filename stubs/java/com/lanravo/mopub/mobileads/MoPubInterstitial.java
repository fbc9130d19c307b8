/*
 * Stand-in for the MoPub ad SDK copy's MoPubInterstitial (ads are not rebuilt here): no ad ever
 * fills, so a load always ends in onInterstitialFailed with MoPubErrorCode.NO_FILL, delivered on
 * the main thread as the real SDK does, and the interstitial never becomes ready. Each no-fill
 * answer is logged (tag MoPubInterstitial) with its ad unit.
 */
package com.lanravo.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private static final String TAG = "MoPubInterstitial";

    private final Activity mActivity;
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mDestroyed;

    /**
     * @param adUnitId the ad unit a load requests; no unit ever fills here
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No ad fills any unit.
                if (!mDestroyed && mListener != null) {
                    Log.d(TAG, "No fill for ad unit " + mAdUnitId);
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    /**
     * @return whether a loaded ad can be shown: never, since no ad ever loads
     */
    public boolean isReady() {
        return false;
    }

    /**
     * @return whether an ad was shown: only a ready one could be
     */
    public boolean show() {
        return isReady();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
