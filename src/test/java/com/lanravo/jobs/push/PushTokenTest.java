/*
 * Checks the push tokens the server receives: launching to home registers the Firebase instance
 * token, and Lanravo.registerPushToken adds a token supplied by the game.
 */
package com.lanravo.jobs.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.Lanravo;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends SdkTest {
    @Test
    public void homeRegistersTheFirebaseTokenAndTheGameItsOwn() {
        launchUntil(HomeActivity.class);
        // Waits until a registration has run and the server holds at least one token; the first
        // token must be Firebase's.
        runUntil(() -> runRegistrations() > 0 && mServer.getPushTokens().size() > 0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), mServer.getPushTokens().get(0));

        Lanravo.registerPushToken(RuntimeEnvironment.getApplication(), "game-token");
        runRegistrations();
        assertTrue(mServer.getPushTokens().contains("game-token"));
    }
}
