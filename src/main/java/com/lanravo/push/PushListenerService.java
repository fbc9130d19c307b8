/*
 * Receives Firebase data messages and either shows a Lanravo notification or re-broadcasts the
 * payload inside the app. onMessageReceived drops everything when no user is stored or push is
 * disabled, and handleMessageReceived routes on the "sender" prefix. The static handleLanravoPush
 * checks the gameId against preferences and parses a PushMessage. It fills in a missing title and
 * icon, then hands the message to startPushRouting. enqueueWork then starts PushRoutingService
 * directly, through PushJobIntentService, or as a foreground service, depending on API level and
 * home-screen state.
 */
package com.lanravo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import java.util.Map;

import javax.inject.Inject;

/**
 * Firebase entry point. Data from a sender starting with "lanravo" becomes a Lanravo notification;
 * any other payload is re-broadcast for the host app.
 */
public class PushListenerService extends FirebaseMessagingService {
    public static final String TAG = "PUSH_LISTENER_SERVICE";

    public static final String SENDER = "sender";
    public static final String LANRAVO = "lanravo";
    private static final String PUSH_ACTION = "com.lanravo.sdk.PUSH_MESSAGE";
    public static final String GAME_ID = "gameId";

    @Inject @NonNull Context mContext;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both checks must pass; otherwise the message is silently dropped, with neither
        // notification nor broadcast.
        if (LanravoUserPreferences.instance(this).getUser() == null
                || !LanravoPreferences.instance(this).isPushEnabled())
            return;

        // Only the data map is acted on; the sender address from getFrom is just logged.
        handleMessageReceived(remoteMessage.getFrom(), remoteMessage.getData());
    }

    private void handleMessageReceived(String from, Map<String, String> data) {
        ContraUtils.log(getClass().getSimpleName(), "d", String.format("Message from :%s", from));
        // A payload without a "sender" key falls through to the broadcast branch.
        String senderId = data.get(SENDER);
        // A prefix match, so any sender id that begins with "lanravo" counts.
        if (senderId != null && senderId.startsWith(LANRAVO)) {
            contraLog(data);
            handleLanravoPush(this, data);
        } else {
            broadcast(data);
        }
    }

    private void broadcast(Map<String, String> data) {
        Intent intent = new Intent(PUSH_ACTION);
        intent.setPackage(getPackageName());
        // Each entry becomes a String extra under its own key, so receivers read the same keys as
        // the Firebase payload.
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        sendBroadcast(intent);
    }

    private void contraLog(Map<String, String> data) {
        for (String key : data.keySet()) {
            ContraUtils.log(getClass().getSimpleName()
                    , "d"
                    , String.format("%s: %s", key, data.get(key)));
        }
    }

    public static void handleLanravoPush(Context context, Map<String, String> data) {
        if (context == null || data == null) {
            return;
        }

        String gameId = getGameId(context, data);

        if (gameId == null) {
            return;
        }

        PushMessage push = PushMessage.parsePush(context, data);

        handlePushTitle(context, push);

        handlePushIcon(context, push);

        if (push.title != null) {
            startPushRouting(context, push);
        }
    }

    @Nullable
    private static String getGameId(@NonNull Context context, @NonNull Map<String, String> data) {
        // Returns the payload's gameId only when it equals the stored one. A missing key or a
        // mismatch throws inside the try and is caught, and so is any other exception there, so
        // all of these give null. Example: payload "a" with stored "b" logs a warning, returns
        // null, and the push is dropped.
        LanravoPreferences prefs = LanravoPreferences.instance(context);
        String gameId = "";

        try {
            gameId = data.get(GAME_ID);

            if (gameId == null || !gameId.equals(prefs.getGameId())) {
                throw new IllegalStateException("Wrong gameId: " + gameId);
            }

        } catch (Exception e) {
            ContraUtils.log(
                    "PushListenerService",
                    "w",
                    String.format(
                            "Push received for wrong game: %s != %s",
                            gameId,
                            prefs.getGameId()
                    )
            );

            // Hard stop. No notification. Wrong app.
            return null;
        }

        return gameId;
    }

    private static void handlePushTitle(Context context, PushMessage push) {
        if (push.title == null) {
            if (push.message != null) {
                ContraUtils.log(
                        "PushListenerService",
                        "d",
                        String.format(
                                "Promoting message to title: %s",
                                push.message));
                // Example: a push with message "You won" and no title shows "You won" as the
                // title, and the body becomes the default notification text resource.
                push.title = push.message;
                push.message = context.getString(R.string.skz_notification_default_text);
            }
            else {
                ContraUtils.log(
                        "PushListenerService",
                        "w",
                        String.format(
                                "No notification title or message, ignoring this push: %s",
                                push));
            }
        }
    }

    private static void handlePushIcon(Context context, PushMessage push) {
        // An icon of 0 means parsing got no app icon, so both icon fields fall back to the
        // application's icon.
        if (push.icon == 0) {
            push.icon = context.getApplicationInfo().icon;
            push.smallIcon = context.getApplicationInfo().icon;
        }
    }

    private static void startPushRouting(Context context, PushMessage push) {
        if (push == null) {
            return;
        }

        ContraUtils.log(TAG, "d", "startPushRouting: handling Lanravo Push: " + push.toString());

        // The intent targets PushRoutingService and carries the PushMessage under
        // PushJobIntentService.EXTRA_PUSH_MSG.
        Intent intent = new Intent(context, PushRoutingService.class);
        intent.putExtra(PushJobIntentService.EXTRA_PUSH_MSG, push);
        enqueueWork(context, intent);
    }

    private static void enqueueWork(Context context, Intent intent) {

        // While Lanravo.isMatchInProgress() returns true, the push is discarded with no
        // notification.
        if (Lanravo.isMatchInProgress()){
            return;
        }

        // Below O, a background service can be started directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        }

        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PushRoutingService.LIFECYCLE_MONITOR.isHomeActive()) {
            // On O and later, when PushRoutingService.LIFECYCLE_MONITOR reports the home screen
            // active, the intent is handed to PushJobIntentService.enqueueWork.
            PushJobIntentService.enqueueWork(context, intent);
        }
        else {
            // Android requires a service started this way to call startForeground shortly after it
            // starts.
            ContextCompat.startForegroundService(context, intent);
        }
    }
}
