package com.lanravo.push.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanravo.storage.LanravoPreferences;

import java.util.Calendar;

/**
 *  A service to create an alarm intent that will fire if match resumption time is nearly over
 *
 */
public class LocalNotificationService {
    public static final String LOCAL_NOTIF_TIME_ABORT = "local.notification.abort.time.remaining";

    public static final int LOCAL_ALARM = 10001;

    private PendingIntent mAlarmSender;
    private Context mContext;


    public LocalNotificationService(Context context) {
        mContext = context;
        // The same request code and intent give every instance the same PendingIntent. Scheduling
        // again therefore replaces any pending alarm instead of adding one.
        mAlarmSender = PendingIntent.getBroadcast(mContext, LOCAL_ALARM, new Intent(mContext, LocalNotificationReceiver.class), 0);
    }

    /**
     *  Schedule an alarm that will alert user when abort time is nearly over for an unfinished game
     *
     * @param timeFromNowSeconds seconds from NOW to schedule alarm
     */
    public void scheduleUnfinishedGameNotification(int timeFromNowSeconds) {
        final LanravoPreferences prefs = LanravoPreferences.instance(mContext);
        Calendar c = Calendar.getInstance();
        // Wall-clock trigger time. RTC_WAKEUP wakes the device, and a zero or negative offset
        // gives a time already passed, so the alarm fires at once.
        c.add(Calendar.SECOND, timeFromNowSeconds);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), mAlarmSender);

    }
}
