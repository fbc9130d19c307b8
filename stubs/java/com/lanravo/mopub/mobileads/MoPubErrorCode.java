/*
 * Stand-in for the MoPub ad SDK copy's MoPubErrorCode (ads are not rebuilt here): the reason an
 * interstitial failed to load.
 */
package com.lanravo.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
