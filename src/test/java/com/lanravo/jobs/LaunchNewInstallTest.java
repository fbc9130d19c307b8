/*
 * Drives a first launch on a fresh install through the example game. The welcome screen shows, the
 * app goes to the background while settings load, and the user returns. Then come the intro, whose
 * ad gets no fill, the slides and finally home. Along the way it checks that a guest user, a grant
 * from a "password" exchange and the server's heartbeat setting were all stored.
 */
package com.lanravo.jobs;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanravo.SdkTest;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.Host;
import com.lanravo.fragment.FTUEFragment;
import com.lanravo.fragment.FTUESlideFragment;
import com.lanravo.fragment.WelcomeFragment;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchNewInstallTest extends SdkTest {
    @Test
    public void newInstallCreatesAGuestAndShowsTheFirstRunScreens() {
        // Set on the backend before launch so the later checks can tell that the stored settings
        // came from this server.
        mServer.setSetting("heartbeat.seconds", "17");

        // The user leaves while the settings load, and comes back once they are in.
        WelcomeActivity welcome = launchUntil(WelcomeActivity.class);
        runUntilFragment(WelcomeFragment.class);
        // Backgrounding once the WelcomeFragment shows makes the settings finish loading while the
        // activity is stopped. The wait below needs both the ad units and the heartbeat value
        // before the user comes back.
        Host.background();
        LanravoPreferences prefs = LanravoPreferences.instance(RuntimeEnvironment.getApplication());
        assertTrue(runUntil(() -> prefs.getMopubAdUnits().length > 0 && "17".equals(prefs.getSettings().get("heartbeat.seconds"))));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Restart, start, resume is the order Android uses to bring a stopped activity back; after
        // it the screen must move on to the first-run intro.
        instrumentation.callActivityOnRestart(welcome);
        instrumentation.callActivityOnStart(welcome);
        instrumentation.callActivityOnResume(welcome);
        assertNotNull(runUntilFragment(FTUEFragment.class));
        // The intro asks for this phone's portrait ftue_video unit; after the no-fill the slides show.
        assertTrue(runUntil(() -> ShadowLog.getLogsForTag("MoPubInterstitial").stream()
                .anyMatch(log -> log.msg.equals("No fill for ad unit ftue_video_AndroidPhone_portrait"))));
        assertNotNull(runUntilFragment(FTUESlideFragment.class));
        runUntil(() -> LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser() != null);

        LanravoUserPreferences user = LanravoUserPreferences.instance(RuntimeEnvironment.getApplication());
        assertNotNull(prefs.getGrant());
        assertEquals(user.getUser().getId(), prefs.getCurrentUserId());
        assertTrue(mServer.getGrantTypes().contains("password"));
        assertEquals("17", prefs.getSettings().get("heartbeat.seconds"));

        assertNotNull(runUntilScreen(HomeActivity.class));
    }
}
