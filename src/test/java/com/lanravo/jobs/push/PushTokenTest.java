package com.lanravo.jobs.push;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.Lanravo;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.push.PushRegistrationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends SdkTest {
    @Test
    public void homeRegistersTheFirebaseTokenAndTheGameItsOwn() {
        launchUntil(HomeActivity.class);
        runUntil(() -> runRegistrations() > 0 && mServer.getPushTokens().size() > 0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), mServer.getPushTokens().get(0));

        Lanravo.registerPushToken(RuntimeEnvironment.getApplication(), "game-token");
        runRegistrations();
        assertTrue(mServer.getPushTokens().contains("game-token"));
    }

    /** Plays Android's part: runs the registration service for each intent the SDK started. */
    private static int runRegistrations() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(PushRegistrationService.class.getName())) {
                Robolectric.buildIntentService(PushRegistrationService.class, intent).create().handleIntent();
                count++;
            }
        }
        return count;
    }
}
