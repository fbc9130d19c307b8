/*
 * Launches and leaves the host game around a match, choosing between a Unity path, a Cordova path
 * and a plain activity launch from LanravoPreferences. startGame either finishes the current
 * activity, starts the Unity activity and sends it messages, or starts the configured game
 * activity with match extras and a replay, then optionally calls the Cordova delegate by
 * reflection. modifyPackage turns configured class names into the component class names used by
 * every launch. A shared semaphore, drained by startGame, lets one thread block in waitForGame
 * until gameIsReady releases a permit.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.storage.LanravoPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

public class GameUtils {
  /**
   * Starts with zero permits, so waitForGame blocks until gameIsReady has been called at least
   * once.
   */
  private static Semaphore sSemaphore = new Semaphore(0);

  public static void startGame(Activity activity) {
    final LanravoPreferences preference = LanravoPreferences.instance(activity);
    // Discards permits left by an earlier gameIsReady, so a wait for this game cannot return on a
    // stale release.
    sSemaphore.drainPermits();
    if (preference.isUnity()) {
      ContraUtils.log("GameUtils", "i", "startGame, is Unity, finish activity");
      activity.finish();
      activity.overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);

      ContraUtils.log("GameUtils", "d", "startGame, call startMatch to start replay");

      ContraUtils.log("GameUtils", "d", "startGame, startActivity with Intent");

      startUnityActivity(activity);

      // The match info is serialized to JSON with Gson and passed as the message payload.
      String matchInfoJsonString = new Gson().toJson(Lanravo.getMatchInfo(activity));
      UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnMatchWillBegin", matchInfoJsonString);
      // OnMatchWillBegin carries the match info JSON first. LanravoMatchStarted follows with an
      // empty payload.
      UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoMatchStarted", "");
    } else {
      Intent intent = new Intent();
      // The component package is the configured game package, and the class is resolved by
      // modifyPackage, e.g. "com.game" with "Main" gives "com.game.Main".
      intent.setComponent(new ComponentName(preference.getGameActivityPackageName(),
              modifyPackage(preference.getGameActivityPackageName(), preference.getGameActivityClassName())));
      intent.putExtra("com.lanravo.sdk.START_MATCH", true);
      intent.putExtra("com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG",true);
      intent.putExtra("com.lanravo.sdk.MATCH_DATA",LanravoContext.getCurrentMatch());
      boolean landscapeFlag = preference.hasLandscapeGamePresentationOrientation();
      intent.putExtra("com.lanravo.sdk.LANDSCAPE_GAME_ORIENTATION", landscapeFlag);
      // On this path the replay starts unconditionally and before the launch. The Unity path first
      // checks isReplayRecordingEnabled.
      ReplayUtil.startReplay(activity,LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
      activity.finish();
      if (preference.isCordova()) {
        String matchInfoJsonString = new Gson().toJson(Lanravo.getMatchInfo(activity));
        // The delegate is called by reflection: the public onMatchWillBegin(String) of its runtime
        // class is looked up and invoked. A missing method or a failed call is only printed, and
        // the launch has already happened.
        Object lanravoCordovaObject = preference.getCordovaDelegateClass();
        Class lanravoCordovaClass = lanravoCordovaObject.getClass();
        try {
          Method lanravoCordovaMethod = lanravoCordovaClass.getMethod("onMatchWillBegin", String.class);
          lanravoCordovaMethod.invoke(lanravoCordovaObject, matchInfoJsonString);
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private static final String defaultUnityPlayerActivity = "com.unity3d.player.UnityPlayerActivity";

  /**
   * Resolution order: an empty name gives the Unity default activity; a loadable name is used as
   * is; ".Main" is prefixed with packageName; otherwise the result is
   * packageName + "." + className, unchecked. For example, "com.game" and "Main" give
   * "com.game.Main".
   */
  public static String modifyPackage(String packageName, String className) {
    if (className == null || className.isEmpty()) {
      return defaultUnityPlayerActivity;
    }
    // Class.forName uses this class's loader, so only classes loadable in this app's process count
    // as existing.
    if (classExists(className)) {
      return className;
    }
    if (className != null && className.length() > 0 && className.charAt(0) == '.' && classExists(packageName + className)) {
      return packageName + className;
    }
    // Unloadable names are still combined, e.g. "com.game" with ".ui.Main" gives
    // "com.game.ui.Main", and with "ui.Main" gives "com.game.ui.Main" as well.
    return className.charAt(0) == '.' ? packageName + className : packageName + "." + className;
  }

  /**
   * Resolves the same way as the launch paths. For Unity, a null or empty configured name falls
   * back to UnityUtils.getUnityActivityName. Only the class part of the resulting ComponentName is
   * returned.
   */
  public static String getGameActivityClassName(Context context) {
    final LanravoPreferences preference = LanravoPreferences.instance(context);
    ComponentName componentName ;
    if (preference.isUnity()) {
      componentName = new ComponentName(preference.getGameActivityPackageName(),
              GameUtils.modifyPackage(preference.getGameActivityPackageName(), (preference.getGameActivityClassName() != null && !"".equals(preference.getGameActivityClassName())) ? preference.getGameActivityClassName() : UnityUtils.getUnityActivityName(context)));
    } else{
      componentName = new ComponentName(preference.getGameActivityPackageName(),
              GameUtils.modifyPackage(preference.getGameActivityPackageName(), preference.getGameActivityClassName()));
    }
    String launcherActivity = componentName.getClassName();
    return launcherActivity;
  }

  /**
   * recordReplay is read once and used both as an intent extra and to decide whether to start a
   * replay. That replay is started after startActivity and targets UnityUtils.getUnityActivity()
   * rather than the activity passed in.
   */
  public static void startUnityActivity(Activity activity){
    final LanravoPreferences preference = LanravoPreferences.instance(activity);
    ComponentName componentName = new ComponentName(preference.getGameActivityPackageName(),
            GameUtils.modifyPackage(preference.getGameActivityPackageName(), (preference.getGameActivityClassName() != null && !"".equals(preference.getGameActivityClassName())) ? preference.getGameActivityClassName() : UnityUtils.getUnityActivityName(activity)));
    ContraUtils.log("GameUtils", "d", String.format("startGame for Unity, setComponent on intent %s", componentName.toString()));
    Intent intent = new Intent();
    boolean recordReplay = ReplayUtil.isReplayRecordingEnabled(activity, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
    intent.putExtra("com.lanravo.sdk.RECORD_REPLAY", recordReplay);
    intent.setComponent(componentName);
    intent.putExtra("com.lanravo.sdk.START_MATCH", true);
    intent.putExtra("com.lanravo.sdk.MATCH_DATA", LanravoContext.getCurrentMatch());
    activity.startActivity(intent);
    if (recordReplay) {
      ReplayUtil.startReplay(UnityUtils.getUnityActivity(),LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
    }
  }

  /**
   * Null is treated as not found instead of being passed to Class.forName.
   */
  private static boolean classExists(String className) {
    if (className == null) {
      return false;
    }
    try {
      Class.forName(className);
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /**
   * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
   * has one, such as the main thread. delayMS is in milliseconds.
   */
  public static void exitLanravoWithDelay(final Activity activity, final int delayMS) {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        exitLanravo(activity);
      }
    }, delayMS);
  }

  public static void exitLanravo(Activity activity) {
    ContraUtils.log("GameUtils", "i", "Exiting game in ExitLanravo");
    // The foreground flag is cleared first, even when activity is null.
    Lanravo.mIsLanravoActivityInForeground = false;
    final LanravoPreferences preference = LanravoPreferences.instance(activity);
    if (activity != null) {
      // If an exit activity is configured, it is started with EXIT_MATCH. Otherwise Lanravo is
      // relaunched when exit is not allowed. Either way, this activity finishes.
      if (preference.getExitActivityClassName() != null && !"".equals(preference.getExitActivityClassName()) ) {
        Intent intent = new Intent();
        intent.putExtra("com.lanravo.sdk.EXIT_MATCH", true);
        intent.setComponent(new ComponentName(preference.getGameActivityPackageName(),
                GameUtils.modifyPackage(preference.getGameActivityPackageName(), preference.getExitActivityClassName())));
        activity.startActivity(intent);
      } else if (!preference.isExitAllowed()) {
        // Lanravo is relaunched only when no exit activity is configured and exit is not allowed.
        // Otherwise the activity simply finishes.
        Lanravo.launch(activity);
      }
      activity.finish();
    }
    // The Unity messages are sent after the activity has been finished, first OnLanravoWillExit
    // and then LanravoExited.
    if (preference.isUnity()) {
      UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnLanravoWillExit", "");
      UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "LanravoExited", "");
    }
    if (preference.isCordova()) {
      Object lanravoCordovaObject = preference.getCordovaDelegateClass();
      Class lanravoCordovaClass = lanravoCordovaObject.getClass();
      try {
        // Looks up a public no-argument onLanravoWillExit on the delegate's runtime class.
        // Reflection failures are only printed.
        Method lanravoCordovaMethod = lanravoCordovaClass.getMethod("onLanravoWillExit");
        lanravoCordovaMethod.invoke(lanravoCordovaObject);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Blocks the calling thread and ignores interrupts until a permit exists, so the thread that
   * will call gameIsReady must not be the one waiting.
   */
  public static void waitForGame() {
    sSemaphore.acquireUninterruptibly();
  }

  /**
   * Each call adds one permit. A release made before waitForGame lets that wait return
   * immediately, unless startGame drains the permit in between.
   */
  public static void gameIsReady() {
    sSemaphore.release();
  }
}
