/*
 * Stand-in for Firebase's FirebaseInstanceId (the served Firebase is built on AndroidX and needs
 * Google's servers): the app instance's push token, generated here. The token stays
 * the same until deleteInstanceId(), after which getToken() hands out a new one.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final SecureRandom mRandom = new SecureRandom();
    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /**
     * @return the push token of this instance, made on first use
     */
    public synchronized String getToken() {
        if (mToken == null) {
            mToken = randomString(8) + ":" + randomString(105);
        }
        return mToken;
    }

    /**
     * Drops the instance id and its token.
     */
    public synchronized void deleteInstanceId() {
        mToken = null;
    }

    private String randomString(int bytes) {
        byte[] buffer = new byte[bytes];
        mRandom.nextBytes(buffer);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(buffer);
    }
}
