/*
 * Flags the device as compromised when RootBeer reports root or when the app appears to run inside
 * a cloning or plugin host. The plugin check scans running processes for a second process with
 * this app's UID, or for a process whose lowercased name contains one of the listed package
 * substrings. Both results are logged at warning level before they are combined.
 */
package com.lanravo.util;

import android.app.ActivityManager;
import android.content.Context;

import com.scottyab.rootbeer.RootBeer;

import java.util.List;

public class RootUtil {

  private static final String TAG = "RootUtil";
  /**
   * Lowercase substrings checked against lowercased process names; an entry can match anywhere in
   * a name.
   */
  private static final String[] blacklistedProcessNames = {
      "io.va.exposed",
      "com.in.parallel.accounts",
      "io.multiacount.whatsmulti",
      "do.multiple.cloner",
      "com.jumobile.multiapp",
      "com.jumobile.smartapp",
      "cloner.parallel.space.multiple.accounts.twoface",
      "com.polestar.super.clone",
      "multiple.clone.apps.accounts.lnstagram.whatsall",
      "com.ludashi.superclean",
      "foster.parallelspace.dualspace",
      "io.multiple.clone",
      "droidplugin"
  };

  public static boolean isDeviceRooted(Context context) {
    RootBeer rootBeer = new RootBeer(context);
    // Uses RootBeer's root checks without the BusyBox test.
    boolean isRootBeerDetectedRooted = rootBeer.isRootedWithoutBusyBoxCheck();
    boolean isRunningAsPlugin = isRunningAsPlugin(context.getApplicationContext());

    ContraUtils.log(TAG, "w", "Is rooted " + isRootBeerDetectedRooted);
    ContraUtils.log(TAG, "w", "Is running as plugin " + isRunningAsPlugin);

    return isRootBeerDetectedRooted || isRunningAsPlugin;
  }

  private static boolean isRunningAsPlugin(Context context) {
    boolean isDroidPlugin = false;
    int appPid = android.os.Process.myPid();
    int appUid = android.os.Process.myUid();

    // If the service is not an ActivityManager, or it returns no process list, the method reports
    // false.
    Object activityManagerObj = context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManagerObj instanceof ActivityManager) {
      ActivityManager activityManager = (ActivityManager) activityManagerObj;
      List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
      if (processes != null) {
        for (ActivityManager.RunningAppProcessInfo process : processes) {
          // Another process sharing our UID suggests the app runs inside a cloning/plugin host
          if (process.uid == appUid && process.pid != appPid) {
            isDroidPlugin = true;
            break;
          } else if (isProcessBlacklisted(process.processName.toLowerCase())) {
            isDroidPlugin = true;
            break;
          }
        }
      }
    }

    return isDroidPlugin;
  }

  private static boolean isProcessBlacklisted(String processName) {
    for (String blackListName : blacklistedProcessNames) {
      // contains gives a substring match, so a name such as "x.droidplugin.y" matches
      // "droidplugin".
      if (processName.contains(blackListName)) {
        return true;
      }
    }

    return false;
  }
}
