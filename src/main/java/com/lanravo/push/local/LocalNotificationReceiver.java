/*
 * Posts a reminder notification when its broadcast arrives; LocalNotificationService aims an alarm
 * PendingIntent at it. It reads the remaining-minutes setting, builds a message from it, and shows
 * it with the app icon. Tapping the notification opens HomeActivity.
 */
package com.lanravo.push.local;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 *  A broadcast receiver to fire a notification when abort time is nearly over
 *
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Per-process notification ids starting at 0; each broadcast takes the next one, so reminders
     * stack.
     */
    private static final AtomicInteger IDS = new AtomicInteger(0);


    @Override
    public void onReceive(Context context, Intent intent) {
        // Load minutes remaining from settings
        final LanravoPreferences prefs = LanravoPreferences.instance(context);
        // The setting is read as a String; a missing entry is formatted as the text null.
        final String minutesLeft = (String) prefs.getSettings().get(LocalNotificationService.LOCAL_NOTIF_TIME_ABORT);
        String message = String.format("You have %s minutes left to complete your match",  minutesLeft);

        final String title = context.getApplicationInfo().name;
        final Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // The large icon needs a Bitmap, so the app's icon drawable is converted first.
        final Bitmap bitmapIcon = AppUtils.getBitmapFromDrawable(drawable);

        Intent openHomeIntent = new Intent(context, HomeActivity.class);
        // Fixed request code 7 with FLAG_UPDATE_CURRENT makes every reminder share one
        // PendingIntent. The intent carries no extras, so nothing is lost.
        PendingIntent homePendingIntent = PendingIntent.getActivity(context, 7, openHomeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The message serves as both the collapsed title and the expanded big text.
        final NotificationCompat.Builder bldr = new NotificationCompat.Builder(context)
                .setContentTitle(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setLargeIcon(bitmapIcon)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(homePendingIntent);

        NotificationManagerCompat.from(context).notify(IDS.getAndIncrement(), bldr.build());
    }
}
