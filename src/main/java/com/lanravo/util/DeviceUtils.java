package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Provides common methods for the device.
 */
@Singleton
public class DeviceUtils {

    /** Package prefix of Lanravo test apps. */
    private static final String TEST_APP_PACKAGE_PREFIX = "com.lanravo.android.shellgame.";

    private static final String LANRAVO_ORIENTATION_LANDSCAPE = "landscape";

    private static final String LANRAVO_ORIENTATION_PORTRAIT = "portrait";

    private static final String LANRAVO_ORIENTATION_REVERSE_LANDSCAPE = "reverseLandscape";

    private static final String LANRAVO_ORIENTATION_REVERSE_PORTRAIT = "reversePortrait";

    /**
     * Map of Lanravo to Android orientation mappings.
     */
    private static final HashMap<String, Integer> ORIENTATIONS;

    static {
        // Keys are case-sensitive, and only these four exist.
        HashMap<String, Integer> orientations = new HashMap<>();

        orientations.put(LANRAVO_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientations.put(LANRAVO_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        orientations.put(LANRAVO_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        orientations.put(LANRAVO_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        ORIENTATIONS = orientations;
    }

    private static final String ORIENTATION = "orientation";

    /**
     * Portrait until sendPreviousOrientation sees a known rotation.
     */
    private String mPreviousOrientation = LANRAVO_ORIENTATION_PORTRAIT;

    /**
     * Field-injected. The constructor is empty, so these stay null until the injector fills them.
     */
    @Inject
    @NonNull
    Context mContext;

    /**
     * A Provider, so the current activity is looked up on each get() rather than at injection
     * time.
     */
    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    DeviceUtils() {
    }

    public String getDeviceId() {
        try {
            // getAdvertisingIdInfo throws IllegalStateException on the main thread, so calls from
            // there always fall back to the stored UUID. It also throws when Play services are
            // unavailable.
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
        } catch (Exception e) {
            LanravoPreferences prefs = LanravoPreferences.instance();
            return prefs.getDeviceUUID();
        }
    }

    /**
     * Retrieves the device's Wi-Fi MAC address.
     */
    public String getMACAddress() {
        // The Wi-Fi service is taken from the application context, not from the injected context
        // itself.
        WifiManager wifiMan = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = null;
        if(wifiMan != null) {
            wifiInf = wifiMan.getConnectionInfo();
        }
        return wifiInf != null ? wifiInf.getMacAddress() : null;
    }

    /**
     * Returns device's current Physical orientation.
     */
    private int getDeviceOrientationToSet() {
        // Stays -1 when there is no window manager, which matches no Surface rotation.
        int rotation = -1;
        // Finds system's Current Physical orientation.
        WindowManager manager = (WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE);
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            rotation = display.getRotation();
        }
        return rotation;
    }

    public void sendPreviousOrientation() {
        int rotation = getDeviceOrientationToSet();
        // Unmatched values, including -1, leave mPreviousOrientation unchanged. Rotation 90 maps
        // to landscape and 270 to reverse landscape.
        switch (rotation) {
            case Surface.ROTATION_0:
                mPreviousOrientation = LANRAVO_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                mPreviousOrientation = LANRAVO_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                mPreviousOrientation = LANRAVO_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                mPreviousOrientation = LANRAVO_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
    }

    /**
     * Get the orientation a Lanravo activity should be in; always portrait.
     */
    public String getOrientation() {
        return LANRAVO_ORIENTATION_PORTRAIT;
    }

    /**
     * Returns true if the parameter is a landscape screen orientation constant for an Android
     * activity. See {@link ActivityInfo#screenOrientation}.
     *
     * @param orientation the {@link ActivityInfo#screenOrientation} to check.
     * @return true if landscape, false otherwise.
     */
    public static boolean isLandscapeOrientation(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE

                || orientation == 6;
    }

    /**
     * Helper function to convert Lanravo orientation Strings to Android orientation values.
     *
     * @param lanravoOrientation The orientation to get the Android orientation value of.
     * @return The converted Android orientation value.
     */
    public static int lanravoToAndroidOrientation(String lanravoOrientation) {
        // Any other key, including a different case, makes get return null, and unboxing it throws
        // NullPointerException. E.g. "reverseLandscape" gives
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        return ORIENTATIONS.get(lanravoOrientation);
    }

    public boolean isPortraitOrientation() {
        // getOrientation is fixed to portrait, so this and isSomePortraitOrientation are always
        // true, and the landscape and reverse checks below are always false.
        return getOrientation().equalsIgnoreCase(LANRAVO_ORIENTATION_PORTRAIT);
    }

    /**
     * Unlike the static int overload, this checks the Lanravo orientation string.
     */
    public boolean isLandscapeOrientation() {
        return getOrientation().equalsIgnoreCase(LANRAVO_ORIENTATION_LANDSCAPE);
    }

    public boolean isReversePortraitOrientation() {
        return getOrientation().equalsIgnoreCase(LANRAVO_ORIENTATION_REVERSE_PORTRAIT);
    }

    public boolean isReverseLandscapeOrientation() {
        return getOrientation().equalsIgnoreCase(LANRAVO_ORIENTATION_REVERSE_LANDSCAPE);
    }

    public boolean isSomePortraitOrientation() {
        return isPortraitOrientation() || isReversePortraitOrientation();
    }

    public boolean isSomeLandscapeOrientation() {
        return isLandscapeOrientation() || isReverseLandscapeOrientation();
    }

}
