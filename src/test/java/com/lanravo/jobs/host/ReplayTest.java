/*
 * Plays three matches in one run. A match without recording starts with no screen-capture prompt.
 * With recording always on, the prompt appears before the game, and once it is granted the game
 * records until the score is reported, after which the stream client is cleared. A second recorded
 * match does not prompt again, because the granted result code and data are kept in
 * LanravoContext. Each join runs on a separate thread, and the test waits on that thread after the
 * grant.
 */
package com.lanravo.jobs.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.LanravoBaseActivity;
import com.lanravo.util.ReplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplayTest extends MatchPlay {
    /**
     * The most recent join thread; each joinOnJsThread call replaces it.
     */
    private Thread mJsThread;

    @Test
    public void aRecordedMatchAsksForScreenCaptureOnceAndIsRecordedUntilItEnds() throws Exception {
        launchHome();
        HomeActivity first = (HomeActivity) Host.top();
        // Joining waits until replay settings are present in preferences.
        runUntil(() -> LanravoPreferences.instance(first).getReplaySettings() != null);

        // A match that does not record starts with no prompt.
        joinOnJsThread("101");
        ExampleGameActivity game = runUntilScreen(ExampleGameActivity.class);
        assertNull(prompt(first));
        Lanravo.reportScore(game, ExampleGameActivity.EXAMPLE_SCORE);

        // Recording on for this player, as the replay beta screen sets it: the capture prompt comes
        // before the game, and the user allows it.
        HomeActivity home = runUntilScreen(HomeActivity.class);
        LanravoPreferences.instance(home).setReplayRecordingSetting(LanravoPreferences.REPLAY_BETA_VALUE_ALWAYS_ON);
        joinOnJsThread("101");
        // A one-element array lets the lambda hand out the prompt it found.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        runUntil(() -> (asked[0] = prompt(home)) != null);
        // While the prompt is unanswered, the game must not have started.
        assertFalse(Host.top() instanceof ExampleGameActivity);
        Intent granted = new Intent();
        shadowOf(home).callOnActivityResult(asked[0].requestCode, Activity.RESULT_OK, granted);
        // Waits at most 5000 ms; join does not fail if the thread is still alive.
        mJsThread.join(5000);
        // A non-null encoder surface is taken as the sign that recording has begun.
        runUntil(() -> Host.top() instanceof ExampleGameActivity && field(Host.top(), "mEncoderGLSurface") != null);
        game = (ExampleGameActivity) Host.top();
        assertEquals(true, field(game, "mIsRecording"));
        assertEquals(Activity.RESULT_OK, LanravoContext.getReplayResultCode());
        assertSame(granted, LanravoContext.getReplayResultData());

        Lanravo.reportScore(game, ExampleGameActivity.EXAMPLE_SCORE);
        ExampleGameActivity ended = game;
        // The copy in ended gives the lambda an effectively final reference, since game was
        // reassigned.
        runUntil(() -> mServer.getLastScore() != null && field(ended, "mEncoderGLSurface") == null);
        assertEquals(ExampleGameActivity.EXAMPLE_SCORE, mServer.getLastScore());
        assertEquals(false, field(game, "mIsRecording"));
        // Null in ReplayUtil's static client means the stream was stopped.
        assertNull("the stream was stopped", staticField(ReplayUtil.class, "mClient"));

        // A second recorded match in the same run does not ask again.
        HomeActivity last = runUntilScreen(HomeActivity.class);
        joinOnJsThread("101");
        runUntil(() -> Host.top() instanceof ExampleGameActivity && field(Host.top(), "mEncoderGLSurface") != null);
        assertNull(prompt(last));
    }

    /** The screen-capture prompt the activity started for a result, or null; what else it started is passed over. */
    private static ShadowActivity.IntentForResult prompt(Activity activity) {
        Intent capture = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        ShadowActivity.IntentForResult started;
        // The empty loop consumes started-for-result intents until one matches the capture intent
        // by filterEquals, which ignores extras. Consumed entries are gone, so a later call sees
        // only newer ones.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null && !started.intent.filterEquals(capture)) {
        }
        return started;
    }

    /** React Native calls the join on a thread of its own. */
    private void joinOnJsThread(String tournamentId) {
        // The callback stores the new thread so the test can join it.
        joinFromHome(tournamentId, call -> (mJsThread = new Thread(call)).start());
    }

    private static Object field(Object activity, String name) {
        try {
            // The field is looked up on LanravoBaseActivity, so it can be read from any subclass
            // instance; a reflection failure is rethrown as AssertionError so the test fails.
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
        // The receiver is null because the field is static.
        return f.get(null);
    }
}
