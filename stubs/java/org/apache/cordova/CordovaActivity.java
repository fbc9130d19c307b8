/*
 * Stand-in for Apache Cordova's CordovaActivity (no pre-AndroidX Cordova framework is served): the
 * Activity base class of a Cordova game. The game's web view is not part of it here.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

public class CordovaActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
