/*
 * Routes push messages that arrive as Intent extras to the user, based on which app activities are
 * on screen. onHandleIntent runs on the IntentService worker thread, one intent at a time. It
 * first updates the launcher badge. Then it either posts a system notification when no activity is
 * resumed, hands the message to the Otto bus on the main thread when HomeActivity was the last
 * resumed activity, or otherwise stores it in preferences and notifies, unless a match is in
 * progress. The static Monitor provides that activity state and only counts correctly once
 * registerLifeCycleMonitor has been called.
 */
package com.lanravo.push;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lanravo.Lanravo;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ApplicationBadgeManager;
import com.lanravo.util.ContraUtils;
import com.squareup.otto.Bus;

import java.util.concurrent.atomic.AtomicInteger;

public class PushRoutingService extends IntentService {

    public static final String EXTRA_PUSH_MSG = "pushMessage";
    /**
     * Notification ids for systemNotification; each call takes the next value, starting at 0, so
     * separate pushes stack instead of replacing each other.
     */
    private static final AtomicInteger IDS = new AtomicInteger(0);
    /**
     * One shared instance, so the unregister and register calls in registerLifeCycleMonitor refer
     * to the same callback object.
     */
    public static final Monitor LIFECYCLE_MONITOR = new Monitor();
    public static final Bus PUSH_MESSAGE_BUS = new Bus();
    public static int UNIQUE_REQUEST_CODE = 0;

    private NotificationChannel mChannel;
    private LanravoPreferences mPrefs;
    /**
     * The channel built in initializeNotificationChannel uses this id, and systemNotification sets
     * the same literal string as its channel.
     */
    private String CHANNEL_ID = "lanravoNotification";
    private String CHANNEL_NAME = "lanravo notifications";

    public PushRoutingService() {
        super(PushRoutingService.class.getSimpleName());
    }

    public static void registerLifeCycleMonitor(Context context)
    {
        // Unregistering first means repeated calls leave the monitor registered once; a double
        // registration would count each resume and pause twice.
        try {
            ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(LIFECYCLE_MONITOR);
        } catch (Exception e) {
            ContraUtils.log("PushRoutingService", "e", e, "Failed to unregister lifecycle callbacks!");
        }

        try {
            ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(LIFECYCLE_MONITOR);
        } catch (Exception e) {
            ContraUtils.log("PushRoutingService", "e", e, "Failed to register lifecycle callbacks!");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = LanravoPreferences.instance(this);
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        final PushMessage msg = intent.getParcelableExtra(EXTRA_PUSH_MSG);

        // Without the extra nothing happens at all, not even the badge update.
        if (msg == null)
        {
            return;
        }
        updateHomeScreenBadge(msg);

        // If the Lanravo app is closed, send a system notification and return
        if (PushRoutingService.LIFECYCLE_MONITOR.getActiveActivityCount() == 0)
        {
            // From Android O on, a notification must belong to a channel, so the channel variant
            // is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                systemNotificationWithChannelId(msg);
            } else {
                systemNotification(msg);
            }
            return;
        }

        // Otherwise if the Lanravo activity is active, post the message to the Activity
        if (PushRoutingService.LIFECYCLE_MONITOR.isHomeActive())
        {
            // onHandleIntent runs off the main thread, and a default Otto Bus rejects posts from
            // other threads, so the post is queued on the main looper.
            new Handler(Looper.getMainLooper()).post(() -> PushRoutingService.PUSH_MESSAGE_BUS.post(msg));
            return;
        }

        // Lastly, if no match is in progress, save the message for later restoration and send a system notification
        if (!Lanravo.isMatchInProgress())
        {
            // The saved message can be restored later; when a match is in progress neither step
            // runs, and only the badge update above has taken effect.
            this.mPrefs.savePushMessage(msg);
            systemNotificationWithChannelId(msg);
        }
    }

    /**
     * Updates the home screen/icon badge (only works on some device brands)
     * @param msg push message to use
     */
    private void updateHomeScreenBadge(final PushMessage msg)
    {
        // A negative badgeCount leaves the badge unchanged, while 0 is passed on and sets the
        // badge to zero.
        if (msg.badgeCount >= 0)
        {
            ApplicationBadgeManager.setAppBadgeCount(this.getApplicationContext(), msg.badgeCount);
        }
    }

    /**
     * Post a local notification that will bring user to home screen
     * @param push message with content
     */
    private void systemNotificationWithChannelId(final PushMessage push) {
        Intent intent = new Intent(this, DeepLinkDispatcherActivity.class);
        intent.putExtra("LANRAVO_LOCAL_NOTIFICATION", true);
        // Masking keeps the low 28 bits, giving a non-negative int in 0..268435455. A request code
        // that differs per millisecond stops FLAG_UPDATE_CURRENT from overwriting the push extra
        // of an earlier notification's PendingIntent.
        final int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);
        int uniqueNotificationId = uniqueInt + 1;
        intent.putExtra(PushRoutingService.EXTRA_PUSH_MSG, push);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent onPressIntent = PendingIntent.getActivity(this, uniqueInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushRoutingService.UNIQUE_REQUEST_CODE++;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentIntent(onPressIntent)
                .setSmallIcon(push.smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), push.icon))
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND);
        // Messages of 45 or more characters use expandable big text and get no title or content
        // text here. A 44-character message shows title and text instead.
        if (push.message != null && push.message.length() >= 45) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(push.message));
        } else {
            builder.setContentTitle(push.title);
            builder.setContentText(push.message);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel object is built once per service instance. Creating a channel again with an
        // existing id is accepted by the platform.
        initializeNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(mChannel);
        }
        Notification notification = builder.build();
        notificationManager.notify(uniqueNotificationId, notification);
        // When home is not active, the service briefly becomes a foreground service with this
        // notification, then drops it; the service stops once no push is left in its queue. The
        // copy under uniqueNotificationId stays visible.
        if (!PushRoutingService.LIFECYCLE_MONITOR.isHomeActive()) {
            startForeground(uniqueInt, notification);
            stopForeground(true);
        }
    }

    private void initializeNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Built lazily and reused for every later notification from this service instance.
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            }
        }
    }

    /**
     * Post a local notification that will bring user to home screen
     * @param push message with content
     */
    private void systemNotification(final PushMessage push)
    {
        // Used only below Android O, where the channel id set on the builder has no effect.
        final NotificationCompat.Builder bldr = new NotificationCompat.Builder(this)
                .setContentTitle(push.title)
                .setContentText(push.message)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), push.icon))
                .setSmallIcon(push.smallIcon)
                .setAutoCancel(true)
                .setChannelId("lanravoNotification");

        if (push.message != null && push.message.length() >= 45) {
            bldr.setStyle(new NotificationCompat.BigTextStyle().bigText(push.message));
        }

        ContraUtils.log(getClass().getSimpleName(),"d", String.format("Icon: %s", push.icon));
        ContraUtils.log(getClass().getSimpleName(),"d", String.format("Small Icon: %s", push.smallIcon));
        ContraUtils.log(getClass().getSimpleName(),"d", String.format("Title: %s", push.title));
        ContraUtils.log(getClass().getSimpleName(),"d", String.format("Text: %s", push.message));

        Context context = this.getApplicationContext();
        // The app's own launcher intent carries the push, so tapping the notification opens the
        // launcher activity with the message attached.
        final Intent home = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        home.putExtra(PushRoutingService.EXTRA_PUSH_MSG, push);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingHome = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), home, PendingIntent.FLAG_UPDATE_CURRENT);
        PushRoutingService.UNIQUE_REQUEST_CODE++;
        bldr.setContentIntent(pendingHome);
        NotificationManagerCompat.from(this).notify(IDS.getAndIncrement(), bldr.build());
    }

    /**
     * Monitors the lifecycle of all activities during any application
     * created using the Lanravo SDK.
     */
    public static class Monitor implements Application.ActivityLifecycleCallbacks
    {
        /**
         * The fields are static, so every Monitor instance shares one count and one home flag;
         * LOCK guards only the count.
         */
        private static final Object LOCK = new Object();
        private static int sActiveCount = 0;
        private static boolean sActiveHome;

        int getActiveActivityCount()
        {
            synchronized (LOCK)
            {
                return sActiveCount;
            }
        }

        /**
         * Reflects the most recently resumed activity. It is not cleared on pause, so it stays
         * true after HomeActivity pauses until another activity resumes.
         */
        boolean isHomeActive()
        {
            return sActiveHome;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            ContraUtils.log(getClass().getSimpleName(),"d", String.format("Resumed: %s", activity.getClass().getSimpleName()));
            synchronized (LOCK)
            {
                // Resumes minus pauses, so the count is the number of activities currently
                // resumed.
                sActiveCount++;
            }
            sActiveHome = (activity instanceof HomeActivity);
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            ContraUtils.log(getClass().getSimpleName(),"d", String.format("Paused: %s", activity.getClass().getSimpleName()));
            synchronized (LOCK)
            {
                sActiveCount--;

                // Clamps at zero, for example when a pause arrives for an activity that resumed
                // before the monitor was registered.
                if (sActiveCount < 0)
                {
                    sActiveCount = 0;
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
