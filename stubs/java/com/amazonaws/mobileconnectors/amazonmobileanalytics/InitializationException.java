/*
 * Stand-in for AWS Mobile Analytics' InitializationException (aws-android-sdk-mobileanalytics is
 * not served): MobileAnalyticsManager could not be created.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
