/*
 * Turns a PushMessage carried as an intent extra into a system notification that opens
 * HomeActivity. enqueueWork schedules the intent, and onHandleWork reads the message and passes it
 * to systemNotificationWithChannelId. That method builds the PendingIntent and picks a plain or
 * big-text layout. On Android O and later it then makes sure the channel exists before posting.
 * The channel object is made lazily, once per service instance, and is registered before each
 * notify.
 */
package com.lanravo.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.lanravo.activity.home.HomeActivity;

public class PushJobIntentService extends JobIntentService {
    public static final String EXTRA_PUSH_MSG = "pushMessage";

    /**
     * JobIntentService expects one fixed job id for all work queued to a given service class;
     * enqueueWork always passes this one.
     */
    public static final int JOB_ID = 1;

    private NotificationChannel mChannel;
    /**
     * The builder and the NotificationChannel share this id, so on O and later each notification
     * is routed to the channel created below.
     */
    private String CHANNEL_ID = "lanravoNotification";
    private String CHANNEL_NAME = "lanravo notifications";

    public static int UNIQUE_REQUEST_CODE = 0;

    /**
     * The intent must carry a PushMessage under EXTRA_PUSH_MSG, or onHandleWork drops it.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, PushJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PushMessage push = intent.getParcelableExtra(EXTRA_PUSH_MSG);
        // A missing extra ends the work with no notification posted.
        if (push == null) {
            return;
        }
        systemNotificationWithChannelId(push);
    }

    private void systemNotificationWithChannelId(PushMessage push){
        // Where the notification should take you to.
        Intent activityIntent = new Intent(this, HomeActivity.class);
        activityIntent.putExtra("LANRAVO_LOCAL_NOTIFICATION", true);

        // Masking with 0xfffffff keeps the low 28 bits, so the code is always in 0..268435455 and
        // never negative. Different request codes give separate PendingIntents, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier push.
        int uniqueCode = (int) (System.currentTimeMillis() & 0xfffffff);
        // The notification id is the code plus one. The largest case, 268435455, becomes
        // 268435456, which still fits an int.
        int uniqueId = uniqueCode + 1;
        activityIntent.putExtra(PushJobIntentService.EXTRA_PUSH_MSG, push);
        // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses a
        // HomeActivity already on top instead of stacking a new one.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, uniqueCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        UNIQUE_REQUEST_CODE++;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentIntent(activityPendingIntent)
                .setSmallIcon(push.smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), push.icon))
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND);

        // If long message, then use BIG_TEXT
        if (push.message != null && push.message.length() > 45) {
            // Example: a 46-character message gets the expandable big-text style with push.title
            // as its title. A message of 45 characters or fewer, or a null one, uses the plain
            // title and text.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(push.title)
                    .bigText(push.message);
            notificationBuilder.setStyle(style);
        } else {
            notificationBuilder.setContentTitle(push.title)
                    .setContentText(push.message);
        }

        Notification localNotification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initializeNotificationChannel();
       // Create the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every push. Re-creating a channel with an existing id does not reset
            // settings the user has changed.
            notificationManager.createNotificationChannel(mChannel);
        }

        // The id is time-based, so each push adds its own notification rather than replacing the
        // last one.
        notificationManager.notify(uniqueId, localNotification);
    }

    private void initializeNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            }
        }
    }
}
