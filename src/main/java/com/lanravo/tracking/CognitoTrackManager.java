package com.lanravo.tracking;

import com.lanravo.activity.home.HomeActivity;

import java.util.Map;

/**
 * Records analytics events. The same object also follows the home screen's analytics session,
 * which is why it is a {@link HomeActivity.CognitoLifecycleOwner}.
 */
public interface CognitoTrackManager extends HomeActivity.CognitoLifecycleOwner {

    void trackEvent(String eventName);

    /**
     * Either map may be null.
     */
    void trackEvent(String eventType, Map<String, String> eventAttributes,
                    Map<String, Double> eventMetrics);

    /**
     * Also records whether tournament information is to be attached to the event.
     */
    void trackEvent(String eventType, Map<String, String> eventAttributes,
                    Map<String, Double> eventMetrics, boolean shouldAttachTournamentInfo);
}
