package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.activity.UnityGameActivity;
import com.unity3d.player.UnityPlayer;

/**
 * The SDK's side of a Unity game: messages to the game's scripts and its player activity.
 */
public final class UnityUtils {

    private UnityUtils() {
    }

    /**
     * Calls aMethod with aMessage on the game object aObject of the running Unity player.
     */
    public static void sendUnityMessage(Activity aActivity, String aObject, String aMethod, String aMessage) {
        ContraUtils.log("UnityUtils", "d", String.format("UnitySendMessage %s.%s from %s",
                aObject, aMethod, aActivity != null ? aActivity.getClass().getSimpleName() : null));
        UnityPlayer.UnitySendMessage(aObject, aMethod, aMessage);
    }

    /**
     * The activity a Unity game is played in when the game names none: the SDK's own Unity
     * activity, which records replays.
     */
    public static String getUnityActivityName(Context aContext) {
        return UnityGameActivity.class.getName();
    }

    /**
     * The Unity player's current activity, or null when no Unity activity has run.
     */
    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }
}
