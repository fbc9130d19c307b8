/*
 * Stand-in for the MoPub ad SDK copy's AdProviderMoPub (ads are not rebuilt here): it requests the
 * interstitial for an ad unit, and the stand-in MoPubInterstitial answers no fill.
 */
package com.lanravo.mopub.mobileads;

import android.app.Activity;

import com.lanravo.model.MoPubAdUnits;
import com.lanravo.storage.LanravoPreferences;

import java.util.Map;

public class AdProviderMoPub {

    public static boolean readyToDisplayAds = false;
    public static MoPubInterstitial mInterstitial;

    /**
     * Loads an interstitial for the ad unit; the listener hears the outcome.
     */
    public static void displayAdForUnit(Activity activity, String adUnitId,
                                        MoPubInterstitial.InterstitialAdListener listener) {
        mInterstitial = new MoPubInterstitial(activity, adUnitId);
        mInterstitial.setInterstitialAdListener(listener);
        mInterstitial.load();
    }

    /**
     * Destroys the current interstitial, if any.
     */
    public static void onDestroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        readyToDisplayAds = false;
    }

    /**
     * The ad unit id for a location, picked from that location's units by the key of the device
     * class and the game's orientation: "AndroidPhone_portrait", "AndroidPhone_landscape",
     * "AndroidTablet_portrait" or "AndroidTablet_landscape"; "" when no unit matches.
     */
    public static String getUnitKey(String location, MoPubAdUnits[] adUnits, Activity activity) {
        if (adUnits == null || location == null) {
            return "";
        }
        String deviceClass = activity != null
                && activity.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? "AndroidTablet" : "AndroidPhone";
        String orientation = "landscape".equals(LanravoPreferences.instance().getLanravoOrientation())
                ? "landscape" : "portrait";
        for (MoPubAdUnits unit : adUnits) {
            if (unit == null || !location.equals(unit.getLocation())) {
                continue;
            }
            Map value = unit.getValue();
            Object key = value == null ? null : value.get(deviceClass + "_" + orientation);
            return key instanceof String ? (String) key : "";
        }
        return "";
    }
}
