/*
 * Stand-in for Firebase's RemoteMessage (the served Firebase is built on AndroidX and needs
 * Google's servers): a push message, with the sender it came from and its data. A caller makes
 * one with the public constructor.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;

    public RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = data == null ? new HashMap<String, String>() : new HashMap<>(data);
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(mData);
    }
}
