/*
 * Stand-in for AWS Mobile Analytics' SessionClient (aws-android-sdk-mobileanalytics is not
 * served): it keeps whether a session is running and counts the sessions started.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    private boolean mActive;
    private int mSessionsStarted;

    SessionClient() {
    }

    /**
     * Starts a session, or resumes the paused one.
     */
    public synchronized void resumeSession() {
        if (!mActive) {
            mActive = true;
            mSessionsStarted++;
        }
    }

    public synchronized void pauseSession() {
        mActive = false;
    }

    public synchronized int getSessionsStarted() {
        return mSessionsStarted;
    }
}
