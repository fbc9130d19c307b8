/*
 * Checks that a stored grant and user send the launch straight to home with the welcome-back check
 * requested. No new user may be created, and a welcome-back event carrying that user's id must be
 * emitted to JavaScript.
 */
package com.lanravo.jobs.launch;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.RunExample;
import com.lanravo.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest extends SdkTest {
    @Test
    public void aStoredGrantAndUserOpenHomeWithTheWelcomeBack() throws Exception {
        User user = RunExample.signedInBefore(mServer, "alice", "secret-1");

        HomeActivity home = launchUntil(HomeActivity.class);

        // The default here is false, so a missing extra fails the check just as a false one would.
        assertTrue(home.getIntent().getBooleanExtra("SHOULD_CHECK_WELCOME_BACK", false));
        assertFalse(mServer.getRequests().contains("POST /users"));
        assertTrue(runUntil(() -> welcomeBackUserId() != null));
        assertEquals(user.getId(), welcomeBackUserId());
    }

    /**
     * Returns the userId of the first DisplayWelcomeBack event emitted, or null while there is
     * none, so the caller can poll it until the event arrives.
     */
    private static String welcomeBackUserId() {
        for (ReactContext.EmittedEvent event : ReactContext.getEmittedEvents()) {
            if (event.name.equals("DisplayWelcomeBack")) {
                return ((WritableMap) event.data).getString("userId");
            }
        }
        return null;
    }
}
