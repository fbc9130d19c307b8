/*
 * Queues push messages and shows them one at a time as in-app notifications on the home activity,
 * using static state shared by every caller. Messages enter from stored preferences or from
 * onPushAvailable. handlePushNotifications schedules a show runnable that pops the head, displays
 * it and reschedules itself after DISPLAY_INTERVAL until the queue is empty, while a clear
 * runnable forgets the showing notification after DISPLAY_LENGTH. The same class parses chat room
 * names from deep links, so that messages for the room set through setChatRoom are dropped. It
 * also holds the one pending deep link for the controller.
 */
package com.lanravo.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushMessage;
import com.lanravo.storage.LanravoPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

/**
 * In-App Notification Helper class
 * <p>
 * Handles logic to determine when a notification is worth showing, and to show it if it is.
 */
class PushNotificationHelper {
    private PushNotificationHelper() {
    }
    private static final String TAG = "PUSH_NOTIFICATION_HELPER";
    private static final String PLAYER_LEVEL = "PLAYER_LEVEL";
    private static final String ROOM_NAME = "roomName";

    @NonNull
    @VisibleForTesting
    static Queue<PushMessage> mPushMessages = new LinkedList<>();
    @VisibleForTesting
    static Handler mNotificationsHandler = new Handler();

    @VisibleForTesting
    static InAppNotification mShowingNotification = null;

    @VisibleForTesting
    static String mChatRoom = "";

    private static PushMessage mPushPendingDeepLink;

    static void handleStoredNotifications() {
        PushMessage[] pushMessages = LanravoPreferences.instance().getPushMessages();
        // Stored messages are appended after any already queued, and showing starts at once.
        Collections.addAll(mPushMessages, pushMessages);
        handlePushNotifications(0);
    }

    static void handlePushNotifications(int postDelay) {
        // Skip if we have nothing to handle
        if (mPushMessages.isEmpty()) {
            return;
        }
        // Removing before posting keeps at most one pending show and one pending clear, so
        // repeated calls push the timers back instead of stacking them.
        mNotificationsHandler.removeCallbacks(mShowNotificationRunnable);
        mNotificationsHandler.postDelayed(mShowNotificationRunnable, postDelay);
        mNotificationsHandler.removeCallbacks(mClearNotificationRunnable);
        mNotificationsHandler.postDelayed(mClearNotificationRunnable, InAppNotification.DISPLAY_LENGTH);
    }

    /**
     * Takes the next message off the queue, shows it via {@link #showPushNotification(PushMessage)}
     * and schedules the following one.
     */
    @VisibleForTesting
    static Runnable mShowNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPushMessages.isEmpty()) {
                return;
            }

            showPushNotification(mPushMessages.remove());
            // Called even after the last message; handlePushNotifications then sees an empty queue
            // and the chain stops.
            handlePushNotifications(InAppNotification.DISPLAY_INTERVAL);
        }
    };

    @VisibleForTesting
    static Runnable mClearNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            mShowingNotification = null;
        }
    };

    private static void showPushNotification(PushMessage pushMessage) {
            /*
            * Skip player level messages and messages for the currently open chat room
            */
        if (pushMessage.action.equals(PLAYER_LEVEL)
                || isDeepLinkForCurrentChatRoom(pushMessage)) {
            return;
        }
        if (mShowingNotification != null) {
            // dismiss the currently showing notification before showing the new one over it
            mShowingNotification.dismissEarly();
        }
        InAppNotification newNotification = new InAppNotification();
        newNotification.setArguments(new Bundle());
        newNotification.getArguments().putParcelable("push_message",
                pushMessage);
        mShowingNotification = newNotification;
        HomeActivityControllerImpl.showInAppNotification(newNotification);
    }

    @VisibleForTesting
    static boolean isDeepLinkForCurrentChatRoom(PushMessage pushMessage) {
        // A null or empty mChatRoom never matches.
        return mChatRoom != null && !mChatRoom.equals("") &&
                mChatRoom.equals(getChatRoom(pushMessage));
    }

    /**
     * Parses room name from deep link.
     *
     * @param pushMessage A {@link PushMessage} containing a deep link with a room name.
     * @return The room name parsed from the deep link.
     */
    static String getChatRoom(PushMessage pushMessage) {
        String roomName = null;
        String deepLink;
        if (pushMessage == null || pushMessage.deepLinkUrl == null) {
            return roomName;
        } else {
            deepLink = pushMessage.deepLinkUrl;
        }
        String[] parameters = deepLink
                .split("\\?");
        parameters = parameters[parameters.length - 1]
                .split("&");
        for (String param : parameters) {
            if (param.startsWith(ROOM_NAME)) {
                String[] pair = param.split("=");
                return pair.length > 1 ? pair[1] : roomName;
            }
        }

        return roomName;
    }

    static void setChatRoom(String chatRoom) {
        mChatRoom = chatRoom;
    }

    static void setPushPendingDeepLink(PushMessage pushMessage) {
        mPushPendingDeepLink = pushMessage;
    }

    static PushMessage retrievePushPendingDeepLink() {
        // Read-and-clear, so each pending link is handed out once.
        PushMessage pushMessage = mPushPendingDeepLink;
        mPushPendingDeepLink = null;
        return pushMessage;
    }

    static boolean isChatNotification(PushMessage pushMessage) {
        // The match ignores case, and a null navigation gives false.
        return "chat".equalsIgnoreCase(pushMessage.navigation);
    }

    static void onPushAvailable(PushMessage message) {
        mPushMessages.add(message);

        // Only a message arriving in an empty queue starts the chain; otherwise the running chain
        // reaches it.
        if (mPushMessages.size() == 1) {
            // Waits DISPLAY_INTERVAL while a notification is still on screen, and otherwise shows
            // at once.
            int interval = mShowingNotification == null ? 0 : InAppNotification.DISPLAY_INTERVAL;
            handlePushNotifications(interval);
        }
    }

    static void clearPushNotifications() {
        // Leaves scheduled runnables in place; the show run then finds an empty queue and returns.
        mPushMessages.clear();
    }
}
