/*
 * Checks that a push's badge count reaches both the device launcher and the server. The launcher
 * is set up through Robolectric's package manager as a receiver of the badge broadcast, so the SDK
 * has a target to send it to. Pushes are delivered by calling the listener service directly and
 * then running the routing service it started, as Android would. Each push with a badge must
 * update the latest badge broadcast and PATCH the user's notification count. A push without a
 * badge must do neither.
 */
package com.lanravo.jobs.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.push.PushListenerService;
import com.lanravo.push.PushRoutingService;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgeTest extends SdkTest {
    /**
     * The action the launcher receiver is registered for, and the only action badgeBroadcasts
     * keeps.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aPushBadgeGoesToTheLauncherAndTheServer() {
        launcherTakesBadges();
        launchUntil(HomeActivity.class);
        String userId = LanravoUserPreferences.instance(mApp).getUser().getId();
        String patch = "PATCH /users/" + userId + "/notification_count";
        assertTrue(runUntil(() -> mServer.getNotificationCount(userId) != null));
        // Back in the game: home sends its own count as it goes, then pushes come in.
        int homeCounts = Collections.frequency(mServer.getRequests(), patch);
        // The PATCH count is taken before home is finished, so the wait below passes only on a
        // PATCH sent after the switch back to the game.
        Host.top().finish();
        runUntil(() -> Host.top() instanceof ExampleGameActivity);
        assertTrue(runUntil(() -> Collections.frequency(mServer.getRequests(), patch) > homeCounts));

        // First 5, then 2, so the second pass proves the count can go down and that the server's
        // value is replaced rather than summed, which would give 7.
        for (int badge : new int[] {5, 2}) {
            route(push(String.valueOf(badge)));
            assertEquals(badge, launcherBadge());
            assertTrue(runUntil(() -> Integer.valueOf(badge).equals(mServer.getNotificationCount(userId))));
        }
        int counts = Collections.frequency(mServer.getRequests(), patch);
        int badges = badgeBroadcasts().size();
        route(push(null));
        // The condition is never true, so this waits out the full limit and gives any broadcast or
        // PATCH from the badgeless push time to appear.
        Host.runUntil(() -> false, 2000);
        assertEquals(badges, badgeBroadcasts().size());
        assertEquals(counts, Collections.frequency(mServer.getRequests(), patch));
        assertEquals(Integer.valueOf(2), mServer.getNotificationCount(userId));
    }

    /** The device's part: the game is the launcher's entry, and the launcher takes badge broadcasts. */
    private void launcherTakesBadges() {
        declareGameLauncher();
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(mApp.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(mApp.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE_UPDATE));
    }

    private List<Intent> badgeBroadcasts() {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // Keeps only badge updates, in the order they were sent.
        sent.removeIf(intent -> !BADGE_UPDATE.equals(intent.getAction()));
        return sent;
    }

    private int launcherBadge() {
        List<Intent> sent = badgeBroadcasts();
        // Returns the newest badge broadcast's count, or -1 when it has no badge_count extra; it
        // throws if no badge broadcast has been sent yet.
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    private static Map<String, String> push(String badge) {
        Map<String, String> data = new HashMap<>();
        data.put("sender", "lanravo");
        data.put("gameId", "1234");
        data.put("title", "Your turn");
        data.put("message", "Tap to open");
        // The badgeless case leaves the key out entirely rather than storing an empty value.
        if (badge != null) {
            data.put("badge", badge);
        }
        return data;
    }

    /** Delivers the push and plays Android's part: runs the routing service the SDK started. */
    private void route(Map<String, String> data) {
        Robolectric.buildService(PushListenerService.class).create().get().onMessageReceived(new RemoteMessage("fcm", data));
        // Runs the first started PushRoutingService intent, so each delivered push must have
        // started one.
        Intent intent = startedServices(PushRoutingService.class).get(0);
        Robolectric.buildIntentService(PushRoutingService.class, intent).create().handleIntent();
    }
}
