package com.lanravo.jobs.host;

import android.app.Activity;
import android.content.Intent;

import com.lanravo.Lanravo;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.LanravoBaseActivity;
import com.lanravo.util.ReplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplayTest extends MatchPlay {
    @Test
    public void matchIsRecordedIntoTheGameActivityUntilItEnds() throws Exception {
        launchHome();
        HomeActivity home = (HomeActivity) Host.top();
        runUntil(() -> LanravoPreferences.instance(home).getReplaySettings() != null);
        // The user allows the screen capture: the prompt's result comes back to HomeActivity.
        Thread prompt = new Thread(home::checkScreenRecordPermission);
        prompt.start();
        runUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        shadowOf(home).callOnActivityResult(
                shadowOf(home).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent());
        prompt.join(5000);
        // Recording on for this player, as the replay beta screen sets it.
        LanravoPreferences.instance(home).setReplayRecordingSetting(LanravoPreferences.REPLAY_BETA_VALUE_ALWAYS_ON);

        joinFromHome("101");
        runUntil(() -> Host.top() instanceof ExampleGameActivity && field(Host.top(), "mEncoderGLSurface") != null);
        ExampleGameActivity game = (ExampleGameActivity) Host.top();
        assertNotNull("the game draws into the recording surface", field(game, "mEncoderGLSurface"));
        assertEquals(true, field(game, "mIsRecording"));

        Lanravo.reportScore(game, ExampleGameActivity.EXAMPLE_SCORE);
        runUntil(() -> mServer.getLastScore() != null && field(game, "mEncoderGLSurface") == null);
        assertEquals(ExampleGameActivity.EXAMPLE_SCORE, mServer.getLastScore());
        assertEquals(false, field(game, "mIsRecording"));
        assertNull("the stream was stopped", staticField(ReplayUtil.class, "mClient"));
    }

    private static Object field(Object activity, String name) {
        try {
            java.lang.reflect.Field f = LanravoBaseActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object staticField(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
