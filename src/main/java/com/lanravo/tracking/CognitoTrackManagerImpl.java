/*
 * Records analytics events through Amazon Mobile Analytics using Cognito credentials. The
 * constructor reads the region and identity pool from game settings and builds a
 * LanravoIdentityProvider wrapped in a caching credentials provider. It then gets the analytics
 * manager and attaches global attributes about the device, game and user. The session calls and
 * trackEvent all work through that manager. If initialization fails, the manager stays null and
 * each of them returns without doing anything.
 */
package com.lanravo.tracking;

import android.content.Context;
import android.os.Build;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.DateUtils;
import com.lanravo.model.User;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.LocationUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CognitoTrackManagerImpl implements CognitoTrackManager {
    private Context mContext;
    private PreferencesManager.LanravoManager mLanravoPreferencesManager;
    private PreferencesManager.UserManager mUserPreferencesManager;
    /**
     * Stays null when initialization threw; every public method checks it, directly or through the
     * overload it calls, before use.
     */
    private MobileAnalyticsManager mMobileAnalyticsManager;
    private LocationUtils mLocation;
    private DeviceUtils mDeviceUtils;

    public CognitoTrackManagerImpl(Context context, LocationUtils location, PreferencesManager.LanravoManager manager
            , PreferencesManager.UserManager userManager, DeviceUtils deviceUtils) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held for the life of this object.
        mContext = context.getApplicationContext();
        mLocation = location;
        mLanravoPreferencesManager = manager;
        mUserPreferencesManager = userManager;
        mDeviceUtils = deviceUtils;

        final String region = mLanravoPreferencesManager.getSetting(GameSetting.COGNITO_REGION);
        // Regions.fromName throws IllegalArgumentException for a name it does not know, and the
        // catch below does not handle that exception.
        final Regions cognitoRegion = Regions.fromName(region);
        // The same region goes to the identity provider, the credentials provider and the
        // analytics manager.
        final LanravoIdentityProvider devProvider =
            new LanravoIdentityProvider(
                mContext,
                null,
                mLanravoPreferencesManager.getSetting(GameSetting.COGNITO_POOL_ID),
                cognitoRegion);

        // Only InitializationException is caught. It is printed, mMobileAnalyticsManager stays
        // null, and addGlobalAttributes is skipped.
        try {
            // Obtain a reference to a mobile analytics manager.
            mMobileAnalyticsManager = MobileAnalyticsManager.getOrCreateInstance(
                    mContext,
                    analyticsAppIdForEnvironment(),
                    cognitoRegion,
                    new CognitoCachingCredentialsProvider(mContext, devProvider, cognitoRegion));
            addGlobalAttributes();
        } catch (InitializationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches four environment names exactly and case-sensitively; any other name leaves the app
     * id as an empty string.
     */
    private String analyticsAppIdForEnvironment() {
        String analyticsAppId = "";
        switch (mLanravoPreferencesManager.getEnvironmentName()) {
            case "Development":
                analyticsAppId = "YOUR_DEVELOPMENT_ANALYTICS_APP_ID";
                break;
            case "Staging":
                analyticsAppId = "YOUR_STAGING_ANALYTICS_APP_ID";
                break;
            case "Sandbox":
                analyticsAppId = "YOUR_SANDBOX_ANALYTICS_APP_ID";
                break;
            case "Production":
                analyticsAppId = "YOUR_PRODUCTION_ANALYTICS_APP_ID";
                break;
            default:
                break;
        }
        return analyticsAppId;
    }

    private void addGlobalAttributes() {
        final EventClient eventClient = mMobileAnalyticsManager.getEventClient();
        final User user = mUserPreferencesManager.getUser();
        // A missing user gives an empty username and id. These values are read only once, here,
        // and this class never updates them after a later sign-in.
        String username = user == null ? "" : user.getUsername();
        String userId = user == null ? "" : user.getId();

        eventClient.addGlobalAttribute("platform", "android");
        eventClient.addGlobalAttribute("otaUrl",
                mLanravoPreferencesManager.getSetting(GameSetting.OTA_BASE_PACKAGE_URL));
        eventClient.addGlobalAttribute("username", username);
        eventClient.addGlobalAttribute("userId", userId);
        // The environment name is lowercased, so "Production" is sent as "production".
        eventClient.addGlobalAttribute("environment", mLanravoPreferencesManager.getEnvironmentName().toLowerCase());
        eventClient.addGlobalAttribute("gameId", String.valueOf(mLanravoPreferencesManager.getGameId()));
        eventClient.addGlobalAttribute("otaVersion", mLanravoPreferencesManager.getOTAVersion());
        eventClient.addGlobalAttribute("deviceId", mDeviceUtils.getDeviceId());
        eventClient.addGlobalAttribute("sdkVersion", "22.0.18.1077");
        eventClient.addGlobalAttribute("gameVersion", mLanravoPreferencesManager.getApplicationVersion());
        eventClient.addGlobalAttribute("OS", Build.VERSION.RELEASE);
        // Like the other global attributes, the location is the value at construction time, not at
        // the time of each event.
        eventClient.addGlobalAttribute("location", mLocation.getLastLocation());
        eventClient.addGlobalAttribute("model", Build.MODEL);
        eventClient.addGlobalAttribute("manufacturer", Build.MANUFACTURER);
        eventClient.addGlobalAttribute("bundleId", mContext.getPackageName());
    }

    @Override
    public void onResumeSession() {
        if (mMobileAnalyticsManager == null) {
            return;
        }
        mMobileAnalyticsManager.getSessionClient().resumeSession();
    }

    @Override
    public void onPauseSession() {
        if (mMobileAnalyticsManager == null) {
            return;
        }
        // trackEvent only records events locally, so in this class, pausing is the one place where
        // queued events are submitted.
        mMobileAnalyticsManager.getSessionClient().pauseSession();
        // Immediately attempt to submit all queued events to Amazon Mobile Analytics.
        mMobileAnalyticsManager.getEventClient().submitEvents();
    }

    @Override
    public void trackEvent(String eventName) {
        // Fresh empty maps produce an event that carries only the time attribute.
        trackEvent(eventName, new HashMap<>(), new HashMap<>());
    }

    @Override
    public void trackEvent(String eventType, Map<String, String> eventAttributes,
                           Map<String, Double> eventMetrics) {
        // A null type is logged and dropped before the manager check, so it is reported even when
        // analytics never initialized.
        if (eventType == null) {
            ContraUtils.log("COGNITO_TRACK_MANAGER", "e", "Error: trackEvent called with a null eventType");
            return;
        }

        if (mMobileAnalyticsManager == null) {
            return;
        }
        EventClient eventClient = mMobileAnalyticsManager.getEventClient();
        AnalyticsEvent analyticsEvent = eventClient.createEvent(eventType);
        //Events carry a time attribute which needs to be in ISO 8601 format
        analyticsEvent.addAttribute("time", DateUtils.formatISO8601Date(new Date()));

        // Either map may be null; a null map adds nothing. Caller attributes are added after the
        // time attribute.
        if (eventAttributes != null) {
            addEventAttributes(eventAttributes, analyticsEvent);
        }
        if (eventMetrics != null) {
            addEventMetrics(eventMetrics, analyticsEvent);
        }
        // Record the event locally
        eventClient.recordEvent(analyticsEvent);
    }

    /**
     * Works like the three-argument version, plus a shouldAttachTournamentInfo attribute set to
     * "YES" or "NO" before the caller's attributes are added.
     */
    @Override
    public void trackEvent(final String eventType, Map<String, String> eventAttributes,
                           Map<String, Double> eventMetrics, boolean shouldAttachTournamentInfo) {
        if (eventType == null) {
            ContraUtils.log("COGNITO_TRACK_MANAGER", "e", "Error: trackEvent called with a null eventType");
            return;
        }

        if (mMobileAnalyticsManager == null) {
            return;
        }
        EventClient eventClient = mMobileAnalyticsManager.getEventClient();
        AnalyticsEvent analyticsEvent = eventClient.createEvent(eventType);

        //Events carry a time attribute which needs to be in ISO 8601 format
        analyticsEvent.addAttribute("time", DateUtils.formatISO8601Date(new Date()));

        String val = shouldAttachTournamentInfo ? "YES" : "NO";
        analyticsEvent.addAttribute("shouldAttachTournamentInfo", val);

        if (eventAttributes != null) {
            addEventAttributes(eventAttributes, analyticsEvent);
        }
        if (eventMetrics != null) {
            addEventMetrics(eventMetrics, analyticsEvent);
        }
        // Record the event locally
        eventClient.recordEvent(analyticsEvent);
    }

    /**
     * Entries are read as Map.Entry<String, ?>. A value that is not a String, which can slip in
     * through an unchecked map, is converted with String.valueOf, so a null value becomes the text
     * "null".
     */
    private void addEventAttributes(Map<String, String> eventAttributes, AnalyticsEvent analyticsEvent) {
        for (Map.Entry<String, ?> entry : eventAttributes.entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                analyticsEvent.addAttribute(entry.getKey(), String.valueOf(entry.getValue()));
            } else {
                analyticsEvent.addAttribute(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    private void addEventMetrics(Map<String, Double> eventMetrics, AnalyticsEvent analyticsEvent) {
        for (Map.Entry<String, Double> entry : eventMetrics.entrySet()) {
            analyticsEvent.addMetric(entry.getKey(), entry.getValue());
        }
    }
}
