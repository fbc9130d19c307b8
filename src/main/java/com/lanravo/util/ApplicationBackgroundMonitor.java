/*
 * Tracks activity lifecycle events to tell whether the app, and Lanravo's own screens, are in the
 * foreground. Resume and stop events bump per-instance counters that decide a static backgrounded
 * flag. When that flag is raised, a pending sync notification is posted through HomeActivity.
 * Resumes also tell the React module the app is in the foreground and, for Unity games outside a
 * match, tell Unity that Lanravo has exited.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.lanravo.Lanravo;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.mopub.mobileads.MoPubActivity;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;

public class ApplicationBackgroundMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Cumulative counts that are never reset; only their difference matters to onActivityStopped
     * and didApplicationReturnToForeground.
     */
    private int resumed = 0;
    private int stopped = 0;

    /**
     * Static, so isActivityStopped can read it without the instance; it is set on a stop when
     * stops outnumber resumes and cleared on every resume.
     */
    private static boolean mIsApplicationBackgrounded = false;

    private static final String ON_RESUME = "onResume";

    private static String mSyncNotificationTitle;
    private static String mSyncNotificationBody;
    private static boolean mDisplayLocalNotification;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LanravoModule.sendAppInForeground();
        if (activity != null) {
            Class activityClass = activity.getClass();
            if (activityClass != null) {
                // Class names are matched by substring against the fully qualified names of
                // HomeActivity, WelcomeActivity and MoPubActivity, so a nested class such as
                // HomeActivity$Inner also matches.
                String className = activityClass.getName();
                String homeActivityShortName = HomeActivity.class.getName();
                String mopubActivityShortName = MoPubActivity.class.getName();
                String welcomeActivityShortName = WelcomeActivity.class.getName();

                boolean isActivityController = className != null;
                boolean isHomeActivity = className.contains(homeActivityShortName);
                boolean isWelcomeActivity = className.contains(welcomeActivityShortName);
                boolean isMoPubActivity = className.contains(mopubActivityShortName);

                // Only HomeActivity and WelcomeActivity count as Lanravo being in the foreground;
                // any other activity, ads included, clears the flag.
                if (isActivityController && (isHomeActivity || isWelcomeActivity)) {
                    Lanravo.mIsLanravoActivityInForeground = true;
                } else {
                    Lanravo.mIsLanravoActivityInForeground = false;
                    try {
                        LanravoPreferences prefs = LanravoPreferences.instance(activity);
                        // Unity is told Lanravo is exiting when a non-Lanravo, non-ad activity
                        // resumes outside a match. OnLanravoWillExit is always sent before
                        // LanravoExited.
                        if (prefs.isUnity() && !Lanravo.isMatchInProgress() && !isMoPubActivity) {

                            Log.i("ABM", "onActivityResumed: not Lanravo, is Unity, match not in progress, notify Unity to reboot");
                            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnLanravoWillExit", "");
                            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoExited", "");
                        } else {
                            Log.i("ABM", "onActivityResumed: is Unity " + prefs.isUnity() +" or match in progress: " + Lanravo.isMatchInProgress());
                        }
                    } catch (Exception e) {
                        // Preferences are fetched again because the try-block variable is out of
                        // scope here; the exception is only logged, and the counters below still
                        // update.
                        LanravoPreferences prefs = LanravoPreferences.instance(activity);
                        Log.i("ABM", "onActivityResumed: exception thrown: " + e.toString() + "Preferences toString" + prefs.toString());
                    }
                }
            } else {
                Log.i("ABM", "onActivityResumed: noClass ");
            }
        } else {
            Log.i("ABM", "onActivityResumed: noActivity ");
        }
        // These two steps run on every resume, even when the activity or its class is null.
        mIsApplicationBackgrounded = false;
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
        // Example: after 3 resumes and 4 stops, 4 > 3 raises the flag and tries to post the
        // notification; at 4 and 4 nothing happens.
        if (stopped > resumed) {
            mIsApplicationBackgrounded = true;

            sendLocalNotification();
        }
    }

    public static void sendLocalNotification() {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        // Posts only when a body and a title are set and HomeActivity currently has an instance;
        // otherwise it does nothing.
        if (mDisplayLocalNotification && mSyncNotificationTitle != null && mSyncNotificationBody != null && homeActivity != null) {
            homeActivity.sendLocalNotification(mSyncNotificationTitle, mSyncNotificationBody);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Fires the "onResume" device event on every activity start, which comes before that
        // activity's resume callback.
        HomeActivity.emitRCTDeviceEvent(ON_RESUME);
    }

    public boolean didApplicationReturnToForeground() {
        // True when stops have caught up with or passed resumes, for example 2 resumes and 2
        // stops.
        return resumed <= stopped;
    }

    public static void setSyncNotificationTitle(String title) {
        mSyncNotificationTitle = title;
    }

    public static void setSyncNotificationBody(String body) {
        mSyncNotificationBody = body;
        // A null body turns the notification off; setting a title alone never enables it.
        mDisplayLocalNotification = body != null;
    }

    public static boolean isActivityStopped() {
        return mIsApplicationBackgrounded;
    }
}
