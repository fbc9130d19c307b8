/*
 * Follows the local notifications the SDK schedules and posts, all observed through Robolectric's
 * shadow AlarmManager and NotificationManager. JavaScript schedules the unfinished-game alarm
 * through LanravoModule; the test then fires the alarm's PendingIntent itself and checks the
 * notification that gets posted. Next it sets the match-found notification text and sends the host
 * to the background. Finally it relaunches the game, after which no alarm may remain scheduled.
 */
package com.lanravo.jobs.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.push.local.LocalNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest extends SdkTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void theUnfinishedGameAlarmAndTheBackgroundNotificationAreSentAndTheNextLaunchCancelsTheAlarm() throws Exception {
        // Set before launch; the same 7 must show up in the fired notification's title.
        mServer.setSetting("local.notification.abort.time.remaining", "7");
        launchUntil(HomeActivity.class);
        ReactContext js = LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();

        // The trigger time is checked as a window. 600 seconds is 600_000 ms, so the time must be
        // at least 600_000 ms after a clock reading taken before the call and at most 600_000 ms
        // after the check, because the clock moves in between.
        long before = System.currentTimeMillis();
        js.callNativeMethod("LanravoModule", "scheduleUnfinishedGameNotification", 600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 600_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 600_000);
        assertEquals(LocalNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sends the alarm's PendingIntent directly, as the alarm going off would.
        alarm.operation.send();
        runUntil(() -> !posted().isEmpty());
        Notification fired = posted().get(0);
        assertTrue(fired.extras.getString(Notification.EXTRA_TITLE).contains(" 7 minutes"));
        // A tap on the fired notification must open the home activity.
        assertEquals(HomeActivity.class.getName(), shadowOf(fired.contentIntent).getSavedIntent().getComponent().getClassName());

        // A match is found while the app is in the background: the notification JavaScript set is sent.
        js.callNativeMethod("LanravoModule", "setLocalNotificationListener", "Match found", "Your opponent is ready");
        Host.background();
        assertTrue(runUntil(() -> posted().stream().anyMatch(n -> "Match found".equals(n.extras.getString(Notification.EXTRA_TITLE)))));

        // Launching the SDK again cancels the pending alarm.
        Host.launch(ExampleGameActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(runUntil(() -> alarms().getScheduledAlarms().isEmpty()));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
