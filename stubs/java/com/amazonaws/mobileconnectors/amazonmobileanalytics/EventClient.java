/*
 * Stand-in for AWS Mobile Analytics' EventClient (aws-android-sdk-mobileanalytics is not served):
 * it keeps every event recorded, with the global attributes added to it, in order; a caller reads
 * them with getRecordedEvents(). Nothing is sent anywhere: submitEvents() does nothing.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventClient {

    private final Map<String, String> mGlobalAttributes = new LinkedHashMap<>();
    private final List<AnalyticsEvent> mRecordedEvents = new ArrayList<>();

    EventClient() {
    }

    public synchronized void addGlobalAttribute(String name, String value) {
        mGlobalAttributes.put(name, value);
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    /**
     * Global attributes are added to the event; its own attributes of the same name win.
     */
    public synchronized void recordEvent(AnalyticsEvent event) {
        for (Map.Entry<String, String> attribute : mGlobalAttributes.entrySet()) {
            if (event.getAttribute(attribute.getKey()) == null) {
                event.addAttribute(attribute.getKey(), attribute.getValue());
            }
        }
        mRecordedEvents.add(event);
    }

    public void submitEvents() {
    }

    /**
     * @return every event recorded so far, oldest first
     */
    public synchronized List<AnalyticsEvent> getRecordedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(mRecordedEvents));
    }
}
