/*
 * Stand-in for Kochava's attribution Tracker (not served by any registry here): it keeps its
 * configuration, the identity links and the events it is given, which a caller reads with
 * getConfiguration(), getIdentityLinks() and getEvents(). Nothing is sent anywhere, so no
 * attribution ever arrives.
 */
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Tracker {

    private static Configuration sConfiguration;
    private static String sDeviceId = "";
    private static final Map<String, String> sIdentityLinks = new LinkedHashMap<>();
    private static final List<Event> sEvents = new ArrayList<>();

    private Tracker() {
    }

    public static synchronized void configure(Configuration configuration) {
        sConfiguration = configuration;
        if (sDeviceId.isEmpty()) {
            sDeviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized void setIdentityLink(IdentityLink identityLink) {
        sIdentityLinks.putAll(identityLink.mValues);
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

    public static synchronized Configuration getConfiguration() {
        return sConfiguration;
    }

    public static synchronized Map<String, String> getIdentityLinks() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sIdentityLinks));
    }

    /**
     * @return the events sent so far, oldest first
     */
    public static synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(sEvents));
    }

    public static final class Configuration {
        private String mPartnerName;
        private final Map<String, String> mCustom = new LinkedHashMap<>();
        private int mLogLevel;

        public Configuration(Context context) {
        }

        public Configuration setPartnerName(String partnerName) {
            mPartnerName = partnerName;
            return this;
        }

        public Configuration addCustom(String key, String value) {
            mCustom.put(key, value);
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public String getPartnerName() {
            return mPartnerName;
        }

        public Map<String, String> getCustom() {
            return Collections.unmodifiableMap(mCustom);
        }

        public int getLogLevel() {
            return mLogLevel;
        }
    }

    public static final class IdentityLink {
        private final Map<String, String> mValues = new LinkedHashMap<>();

        public IdentityLink() {
        }

        public IdentityLink add(String name, String value) {
            mValues.put(name, value);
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
