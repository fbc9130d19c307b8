/*
 * Stand-in for AWS Mobile Analytics' MobileAnalyticsManager (aws-android-sdk-mobileanalytics is
 * not served): one manager per app id, holding the EventClient that keeps the recorded events
 * and the SessionClient. No events leave the device.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> sInstances = new HashMap<>();

    private final EventClient mEventClient = new EventClient();
    private final SessionClient mSessionClient = new SessionClient();

    private MobileAnalyticsManager() {
    }

    /**
     * @throws InitializationException when there is no context or no app id
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context,
            String appId, Regions region, AWSCredentialsProvider credentialsProvider)
            throws InitializationException {
        if (context == null || appId == null) {
            throw new InitializationException("A context and an app id are required");
        }
        MobileAnalyticsManager instance = sInstances.get(appId);
        if (instance == null) {
            instance = new MobileAnalyticsManager();
            sInstances.put(appId, instance);
        }
        return instance;
    }

    public static synchronized MobileAnalyticsManager getInstance(String appId) {
        return sInstances.get(appId);
    }

    public EventClient getEventClient() {
        return mEventClient;
    }

    public SessionClient getSessionClient() {
        return mSessionClient;
    }
}
