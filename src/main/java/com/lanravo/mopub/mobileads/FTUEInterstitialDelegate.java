package com.lanravo.mopub.mobileads;

import com.lanravo.util.ContraUtils;

/**
 * Listener for the first-run intro video ad. FTUEFragment subclasses it; the ad that loaded is
 * kept in loadedInterstitial until it fails, is dismissed or a new one loads.
 */
public class FTUEInterstitialDelegate implements MoPubInterstitial.InterstitialAdListener {

    private static final String TAG = "FTUEInterstitialDelegate";

    protected MoPubInterstitial loadedInterstitial;

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        loadedInterstitial = interstitial;
        ContraUtils.log(TAG, "d", "FTUE interstitial loaded");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        loadedInterstitial = null;
        ContraUtils.log(TAG, "d", "FTUE interstitial failed: " + errorCode);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        ContraUtils.log(TAG, "d", "FTUE interstitial shown");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        ContraUtils.log(TAG, "d", "FTUE interstitial clicked");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        loadedInterstitial = null;
        ContraUtils.log(TAG, "d", "FTUE interstitial dismissed");
    }
}
