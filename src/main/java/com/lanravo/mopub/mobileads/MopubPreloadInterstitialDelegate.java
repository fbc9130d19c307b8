package com.lanravo.mopub.mobileads;

import com.facebook.react.bridge.Callback;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.util.ContraUtils;

/**
 * Listener for an interstitial that the JavaScript side preloads (LanravoModule's
 * beginLoadingInterstitialForAdUnit) and shows later (displayPreloadedInterstitialIfLoaded).
 */
public class MopubPreloadInterstitialDelegate implements MoPubInterstitial.InterstitialAdListener {

    private static final String TAG = "MopubPreloadInterstitialDelegate";

    private final HomeActivity mActivity;
    private MoPubInterstitial mLoadedInterstitial;
    private Callback mDisplayCallback;
    private boolean mClicked;

    public MopubPreloadInterstitialDelegate(HomeActivity activity) {
        mActivity = activity;
    }

    /**
     * Shows the preloaded interstitial when it has loaded, over a HomeActivity that is not
     * finishing; the callback then runs once the ad is dismissed, with whether the user followed
     * the ad's link. Otherwise the callback runs at once with false.
     */
    public void displayInterstitialIfLoaded(Callback callback) {
        if (mLoadedInterstitial != null && mActivity != null && !mActivity.isFinishing()) {
            // Kept before show, so a dismissal reported during show still finds it.
            mDisplayCallback = callback;
            if (mLoadedInterstitial.show()) {
                return;
            }
            mDisplayCallback = null;
        }
        callback.invoke(false);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        mLoadedInterstitial = interstitial;
        AdProviderMoPub.readyToDisplayAds = true;
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        mLoadedInterstitial = null;
        ContraUtils.log(TAG, "d", String.format("Mopub failed to preload %s", errorCode.toString()));
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        AdProviderMoPub.readyToDisplayAds = false;
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        mClicked = true;
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        mLoadedInterstitial = null;
        AdProviderMoPub.onDestroy();
        if (mDisplayCallback != null) {
            Callback callback = mDisplayCallback;
            mDisplayCallback = null;
            callback.invoke(mClicked);
        }
    }
}
