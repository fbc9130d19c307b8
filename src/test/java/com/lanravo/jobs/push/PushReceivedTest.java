/*
 * Checks where PushListenerService sends a push, depending on the SDK's state and what is on
 * screen. Pushes the SDK must drop (no user, another game id, push turned off, a current match)
 * must start no routing service and queue no job. A push from another sender reappears as a
 * broadcast. With home in front, a push is queued for PushJobIntentService; otherwise a
 * PushRoutingService is started, which runRouting runs directly to get the notification it posts.
 * The last steps tap that notification and follow it to the store tab and to an in-app banner for
 * the earlier title-only push.
 */
package com.lanravo.jobs.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.react.bridge.ReactContext;
import com.google.firebase.messaging.RemoteMessage;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.SdkTest;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.model.Match;
import com.lanravo.push.PushJobIntentService;
import com.lanravo.push.PushListenerService;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRoutingService;
import com.lanravo.storage.LanravoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceivedTest extends SdkTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aPushIsRoutedByWhatIsInFront() throws Exception {
        deliver(push("1234", "showStore"));                      // no user yet: dropped
        launchUntil(HomeActivity.class);
        ReactContext js = LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();
        js.callNativeMethod("LanravoModule", "setHomeScreenMounted", true);
        startedServices(PushRoutingService.class);
        deliver(push("999", "showStore"));                       // another game
        LanravoPreferences.instance(mApp).setPushEnabled(false);
        deliver(push("1234", "showStore"));                      // push turned off
        LanravoPreferences.instance(mApp).setPushEnabled(true);
        // A Match with no fields set is enough to count as a current match.
        LanravoContext.setCurrentMatch(null, new Match());
        deliver(push("1234", "showStore"));                      // during a match
        LanravoContext.clearCurrentMatch();
        // No routing service was started and no job is pending, so each of the four pushes above
        // was dropped.
        assertTrue(startedServices(PushRoutingService.class).isEmpty());
        assertNull(jobs().getPendingJob(PushJobIntentService.JOB_ID));

        Map<String, String> other = push("1234", "showStore");
        other.put("sender", "another-sdk");
        deliver(other);
        // The latest broadcast carries the foreign sender, so a push from another sender is passed
        // on as a broadcast instead of being routed.
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        assertEquals("another-sdk", broadcasts.get(broadcasts.size() - 1).getStringExtra("sender"));

        // Home in front: from Android O on the push goes to the job queue.
        deliver(push("1234", "showStore"));
        assertEquals(PushJobIntentService.class.getName(), jobs().getPendingJob(PushJobIntentService.JOB_ID).getService().getClassName());

        // The game in front outside a match: the push, here one with a title alone, is kept for the
        // home screen, with a notification.
        Host.top().finish();
        runUntil(() -> Host.top() instanceof ExampleGameActivity);
        Map<String, String> titleOnly = push("1234", "showTrophies");
        // Even without a message, this push must be kept for later, as the banner check at the end
        // shows.
        titleOnly.remove("message");
        deliver(titleOnly);
        // The notification returned here is not checked; this push's effect is the banner asserted
        // at the end.
        runRouting();

        // The user leaves the game: a notification whose tap opens the dispatcher, the game, home, then the store.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(Host.top());
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(Host.top());
        deliver(push("1234", "showStore"));
        Notification notification = runRouting();
        assertEquals(DeepLinkDispatcherActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Makes the game the launcher's entry, so the tap on the notification can open it.
        declareGameLauncher();
        ReactContext.clearEmittedEvents();
        // Sends the PendingIntent the way a tap on the notification would.
        notification.contentIntent.send(mApp, 0, null, null, null);
        assertTrue(runUntil(() -> emitted("switchToTab", "STORE")));
        InAppNotification banner = runUntilFragment(InAppNotification.class);
        // The banner carries the title-only push kept earlier, read back from its push_message
        // argument.
        assertEquals("News for showTrophies", ((PushMessage) banner.getArguments().getParcelable("push_message")).title);
    }

    private static Map<String, String> push(String gameId, String link) {
        Map<String, String> data = new HashMap<>();
        data.put("sender", "lanravo");
        data.put("gameId", gameId);
        data.put("title", "News for " + link);
        data.put("message", "Tap to open");
        data.put("deepLinkUrl", "lanravo.gamelinks." + gameId + "://" + link);
        return data;
    }

    private void deliver(Map<String, String> data) {
        Robolectric.buildService(PushListenerService.class).create().get().onMessageReceived(new RemoteMessage("fcm", data));
    }

    private JobScheduler jobs() {
        return (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Plays Android's part: runs the routing service the SDK started and returns the notification it posted. */
    private Notification runRouting() {
        // Runs the first started PushRoutingService intent.
        Intent intent = startedServices(PushRoutingService.class).get(0);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // A snapshot of what was already posted, so the comparison below leaves only this run's
        // notification.
        List<Notification> before = shadowOf(notifications).getAllNotifications();
        Robolectric.buildIntentService(PushRoutingService.class, intent).create().handleIntent();
        // The ids are taken from the clock, so the new one is found by comparing, not by its place.
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        posted.removeAll(before);
        // Throws if the service posted nothing.
        return posted.get(0);
    }

    private static boolean emitted(String name, Object data) {
        for (ReactContext.EmittedEvent event : ReactContext.getEmittedEvents()) {
            // Both sides go through String.valueOf, so a null expected value matches a null
            // payload.
            if (event.name.equals(name) && String.valueOf(data).equals(String.valueOf(event.data))) {
                return true;
            }
        }
        return false;
    }
}
