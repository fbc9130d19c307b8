/*
 * Stand-in for AWS Mobile Analytics' AnalyticsEvent (aws-android-sdk-mobileanalytics is not
 * served): an event type with its attributes and metrics.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {

    private final String mEventType;
    private final Map<String, String> mAttributes = new LinkedHashMap<>();
    private final Map<String, Double> mMetrics = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        mEventType = eventType;
    }

    public String getEventType() {
        return mEventType;
    }

    public void addAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public void addMetric(String name, Double value) {
        mMetrics.put(name, value);
    }

    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public Map<String, String> getAllAttributes() {
        return Collections.unmodifiableMap(mAttributes);
    }

    @Override
    public String toString() {
        return mEventType + " " + mAttributes + " " + mMetrics;
    }
}
