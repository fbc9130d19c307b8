/*
 * Stand-in for Kochava's attribution Tracker (not served by any registry here): it keeps the
 * events it is given, which a caller reads with getEvents(). Nothing is sent anywhere, so no
 * attribution ever arrives.
 */
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Tracker {

    private static String sDeviceId = "";
    private static final List<Event> sEvents = new ArrayList<>();

    private Tracker() {
    }

    public static synchronized void configure(Configuration configuration) {
        if (sDeviceId.isEmpty()) {
            sDeviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static void setIdentityLink(IdentityLink identityLink) {
    }

    public static synchronized void sendEvent(String eventName, String eventData) {
        sEvents.add(new Event(eventName, eventData));
    }

    /**
     * @return the device id made when the tracker was configured; "" before that
     */
    public static synchronized String getDeviceId() {
        return sDeviceId;
    }

    /**
     * @return the attribution data; "" as long as none has been retrieved, which is always here
     */
    public static String getAttribution() {
        return "";
    }

    /**
     * @return the events sent so far, oldest first
     */
    public static synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(sEvents));
    }

    public static final class Configuration {
        public Configuration(Context context) {
        }

        public Configuration setPartnerName(String partnerName) {
            return this;
        }

        public Configuration addCustom(String key, String value) {
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            return this;
        }
    }

    public static final class IdentityLink {
        public IdentityLink() {
        }

        public IdentityLink add(String name, String value) {
            return this;
        }
    }

    /**
     * An event as it was sent: its name and its data (a JSON string).
     */
    public static final class Event {
        public final String name;
        public final String data;

        Event(String name, String data) {
            this.name = name;
            this.data = data;
        }
    }
}
