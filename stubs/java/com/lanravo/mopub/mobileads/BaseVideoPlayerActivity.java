/*
 * Stand-in for the MoPub ad SDK copy's BaseVideoPlayerActivity (ads are not rebuilt here): the
 * activity that plays a video ad. No ad ever fills, so it is never started.
 */
package com.lanravo.mopub.mobileads;

import android.app.Activity;

public class BaseVideoPlayerActivity extends Activity {
}
