/*
 * Stand-in for the MoPub ad SDK copy's MoPubActivity (ads are not rebuilt here): the activity that
 * shows an interstitial. No ad ever fills, so it is never started.
 */
package com.lanravo.mopub.mobileads;

import android.app.Activity;

public class MoPubActivity extends Activity {
}
