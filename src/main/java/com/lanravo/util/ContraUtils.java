/*
 * Routes log messages to android.util.Log at a level chosen by a one-letter code, but only when
 * the stored logging status is enabled.
 */
package com.lanravo.util;

import android.app.Application;
import android.util.Log;

import com.lanravo.storage.LanravoPreferences;

public final class ContraUtils {

    String TAG = "LANRAVO";
    public static void log(String tag, String level, String message) {
        // Delegates with a null throwable, so the message is logged without a stack trace.
        log(tag, level, null, message);
    }

    public static void log(String tag, String level, Throwable e, String message) {
        LanravoPreferences preferences = LanravoPreferences.instance();
        // When no preferences instance exists yet, the current Application is fetched reflectively
        // from ActivityThread to create one; if that fails, the stack trace is printed and the
        // message is dropped.
        if (preferences == null) {
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Application app = (Application) activityThreadClass.getDeclaredMethod("currentApplication").invoke(null);
                preferences = LanravoPreferences.instance(app);
            } catch (Exception returnedE) {
                returnedE.printStackTrace();
                return;
            }
        }
        if (!LanravoPreferences.instance().getLoggingStatus()) {
            return;
        }
        boolean useException = e != null;
        // Level "d" is written at info level, the same as "i"; any code other than v, d, i, w or e
        // logs nothing.
        switch (level) {
            case "v":
                if (useException) {
                    Log.v(tag, message, e);
                } else {
                    Log.v(tag, message);
                }
                break;
            case "d":
                if (useException) {
                    Log.i(tag, message, e);
                } else {
                    Log.i(tag, message);
                }
                break;
            case "i":
                if (useException) {
                    Log.i(tag, message, e);
                } else {
                    Log.i(tag, message);
                }
                break;
            case "w":
                if (useException) {
                    Log.w(tag, message, e);
                } else {
                    Log.w(tag, message);
                }
                break;
            case "e":
                if (useException) {
                    Log.e(tag, message, e);
                } else {
                    Log.e(tag, message);
                }
                break;
        }
    }
}
