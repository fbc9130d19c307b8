/*
 * Stand-in for Unity's UnityPlayer (the Unity engine is native code that cannot run here): the
 * view that hosts the game's rendering surface, plus UnitySendMessage, which keeps every message
 * sent to the game in a record that a caller can read with getSentMessages().
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /**
     * The activity hosting the most recently created player.
     */
    public static Activity currentActivity;

    private static final List<Message> sSentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        // The game renders into this surface.
        addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Sends a message to the method of a game object in the game's scripts.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (sSentMessages) {
            sSentMessages.add(new Message(gameObject, methodName, message));
        }
    }

    /**
     * @return the messages sent so far, oldest first
     */
    public static List<Message> getSentMessages() {
        synchronized (sSentMessages) {
            return new ArrayList<>(sSentMessages);
        }
    }

    public static class Message {
        public final String gameObject;
        public final String methodName;
        public final String message;

        Message(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + methodName + "(" + message + ")";
        }
    }
}
