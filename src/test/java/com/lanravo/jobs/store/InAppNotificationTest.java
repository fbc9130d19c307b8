/*
 * Opens the home screen and simulates two pushes arriving while it is open, checking the in-app
 * banner each one raises. push() builds the payload, hands it to PushListenerService with SDK_INT
 * lowered to N_MR1, then runs by hand any PushRoutingService start that call queued. The first
 * banner is tapped and must give way to the trophy screen. The second is dragged up by 300 pixels
 * and must go away while the trophy screen stays.
 */
package com.lanravo.jobs.store;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.lanravo.R;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushListenerService;
import com.lanravo.push.PushRoutingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppNotificationTest extends StoreScreens {
    @Test
    public void aPushWhileHomeIsOpenShowsABannerThatNavigatesOrIsSwipedAway() {
        home();
        push("You won a trophy", "showTrophies");
        InAppNotification banner = runUntilFragment(InAppNotification.class);
        assertEquals("You won a trophy", text(banner, R.id.skz_notification_title));
        // A dy of 0 sends only a down and an up event at the view's centre, which is a tap.
        touch(banner.getView().findViewById(R.id.skz_notification_root), 0);
        assertTrue(runUntil(() -> findFragment(TrophyHomeFragment.class) != null && findFragment(InAppNotification.class) == null));

        push("Store sale", "showStore");
        InAppNotification second = runUntilFragment(InAppNotification.class);
        // With dy -300, touch() starts 300 pixels below the centre and ends at the centre, so the
        // finger travels 300 pixels upward.
        touch(second.getView().findViewById(R.id.skz_notification_root), -300);
        // Runs the main looper's pending work so the banner's removal finishes before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findFragment(InAppNotification.class));
        assertTrue(findFragment(TrophyHomeFragment.class) != null);
    }

    private static void push(String title, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("sender", "lanravo");
        data.put("gameId", "1234");
        data.put("title", title);
        data.put("deepLinkUrl", "lanravo.gamelinks.1234://" + type);
        // From Android O on, a push with home open becomes a system notification (PushJobIntentService);
        // before O the routing service is started, which hands it to home: that is played here.
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            PushListenerService.handleLanravoPush(app, data);
        } finally {
            // Runs in finally, so a throw from handleLanravoPush still leaves SDK_INT at
            // VANILLA_ICE_CREAM rather than at N_MR1 for the rest of the test.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // Drains Robolectric's queue of started services until getNextStartedService gives null;
        // starts of other services are taken off the queue without being run.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(PushRoutingService.class.getName())) {
                // Robolectric records service starts but does not run them, so the routing service
                // is built and its handleIntent is called with the queued intent.
                Robolectric.buildIntentService(PushRoutingService.class, started).create().handleIntent();
            }
        }
    }
}
