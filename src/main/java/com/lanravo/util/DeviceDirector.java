/*
 * Static queries about device state: the device id, Wi-Fi connectivity, root status, and which
 * location providers are enabled. The mock-location and location-services answers are fixed
 * constants rather than queries.
 */
package com.lanravo.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanravo.LanravoApplicationDelegate;

import java.util.List;

public class DeviceDirector {

    public static String getDeviceID () {
        return LanravoApplicationDelegate.getDeviceUtils().getDeviceId();
    }

    public static boolean getWiFi (Context aCtx) {
        ConnectivityManager aConnMgr = (ConnectivityManager) aCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aActiveNet = aConnMgr.getActiveNetworkInfo();
        // True only when an active network exists, is connected, and is Wi-Fi; mobile data or no
        // network gives false.
        if (aActiveNet != null && aActiveNet.isConnected() && aActiveNet.getType() == ConnectivityManager.TYPE_WIFI) return true;
        return false;
    }

    public static boolean getRooted (Context aCtx) {
        return RootUtil.isDeviceRooted(aCtx);
    }

    public static boolean getGPS (Context aCtx) {
        LocationManager aLocMgr = (LocationManager) aCtx.getSystemService(Context.LOCATION_SERVICE);
        boolean rv = false;
        // getProviders(true) lists enabled providers only, so this is true when GPS is enabled,
        // whether or not it has a fix.
        List<String> aProvList = aLocMgr.getProviders(true);
        for (String aProv : aProvList) {
            if (LocationManager.GPS_PROVIDER.equals(aProv)) {
                rv = true;
            }
        }
        return rv;
    }

    public static boolean getNetLocation(Context aCtx) {
        LocationManager aLocMgr = (LocationManager) aCtx.getSystemService(Context.LOCATION_SERVICE);
        boolean rv = false;
        // Same scan as getGPS, looking for the network provider instead.
        List<String> aProvList = aLocMgr.getProviders(true);
        for (String aProv : aProvList) {
            if (LocationManager.NETWORK_PROVIDER.equals(aProv)) {
                rv = true;
            }
        }
        return rv;
    }

    public static boolean getLocationServices() {
        return true;
    }

    public static final boolean mock_location = false;
    public static boolean getMockLocation () {
        return mock_location;
    }

    public static final boolean location_services = true;

}
