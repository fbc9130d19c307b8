/*
 * Runs one test through four areas from the home screen. It checks the debug menu's info text and
 * its register and logging buttons, then turns push off and on through the account settings
 * dialog. Next it stores a replay-beta choice and plays a replay through the JavaScript bridge.
 * Push registration is checked through the counts runRegistrations() returns and the tokens the
 * test server holds. The setPush helper wraps the settings dialog: open it, set the checkbox,
 * press update, and wait for it to close.
 */
package com.lanravo.jobs.store;

import android.app.Application;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.VideoView;

import com.facebook.react.bridge.WritableNativeMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.R;
import com.lanravo.fragment.DebugMenuFragment;
import com.lanravo.fragment.ReplayBetaFragment;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.dialog.AccountSettingsDialog;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends StoreScreens {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void debugMenuPushSettingsAndReplays() {
        home();
        LanravoPreferences prefs = LanravoPreferences.instance(mApp);
        User user = LanravoUserPreferences.instance(mApp).getUser();
        // The count returned here is not checked. Later calls are each expected to give 0 or 1 for
        // what the steps after this one set off.
        runRegistrations();

        goTo(DebugMenuFragment.class.getName(), null);
        DebugMenuFragment debug = runUntilFragment(DebugMenuFragment.class);
        String text = text(debug, R.id.debug_menu_text);
        // Each expected line only has to appear somewhere in the menu text. Passing the line as
        // the assertion message makes a failure name the one that is missing.
        for (String line : new String[] {"Game id: 1234", "User: " + user.getUsername(), "User id: " + user.getId(),
                "Push token: " + FirebaseInstanceId.getInstance().getToken(), "Model: " + Build.MODEL}) {
            assertTrue(line, text.contains(line));
        }
        // Push is turned off first, so the next assertion shows that the register button turns it
        // back on.
        prefs.setPushEnabled(false);
        click(debug, R.id.debug_menu_register);
        assertTrue(prefs.isPushEnabled());
        assertEquals(1, runRegistrations());
        // The newest token on the server, the last in its list, must be the current Firebase
        // token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), mServer.getPushTokens().get(mServer.getPushTokens().size() - 1));
        // Only a change is checked, so the test holds whichever way logging started.
        boolean logging = prefs.getLoggingStatus();
        click(debug, R.id.debug_menu_toggle_logging);
        assertNotEquals(logging, prefs.getLoggingStatus());
        click(debug, R.id.debug_menu_ok);
        assertTrue(runUntil(() -> findFragment(DebugMenuFragment.class) == null));

        // Push off: stored, nothing registered; push on again: registered.
        setPush(false);
        assertFalse(prefs.isPushEnabled());
        assertEquals(0, runRegistrations());
        setPush(true);
        assertTrue(prefs.isPushEnabled());
        assertEquals(1, runRegistrations());

        // Replay beta: the choice is kept for ReplayUtil; a replay plays under the players' names.
        goTo("ReplayBeta", null);
        ReplayBetaFragment beta = runUntilFragment(ReplayBetaFragment.class);
        // Before any click, the server-controlled option is the one checked.
        assertTrue(((RadioButton) beta.getView().findViewById(R.id.skz_replay_beta_server_controlled)).isChecked());
        click(beta, R.id.skz_replay_beta_always_off);
        assertEquals(LanravoPreferences.REPLAY_BETA_VALUE_ALWAYS_OFF, prefs.getReplayRecordingSetting());
        WritableNativeMap match = new WritableNativeMap();
        match.putString("replay_url", mServer.getUrl() + "/replays/m42.mp4");
        // gotoReplay takes the match map and then the two player maps, in that order.
        js().callNativeMethod("LanravoModule", "gotoReplay", match, player("Ann"), player("Bob"));
        WatchReplayFragment replay = runUntilFragment(WatchReplayFragment.class);
        // The pattern needs Ann before Bob with at least one character between them, so the names
        // must appear in the order passed.
        assertTrue(text(replay, R.id.skz_watch_replay_players).matches("Ann.+Bob"));
        VideoView video = replay.getView().findViewById(R.id.skz_watch_replay_video);
        // The Robolectric shadow records the URI the view was given, so the URL can be compared
        // without playing anything.
        assertEquals(mServer.getUrl() + "/replays/m42.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    /**
     * The map holds only "name", which is all the players line is checked against.
     */
    private static WritableNativeMap player(String name) {
        WritableNativeMap player = new WritableNativeMap();
        player.putString("name", name);
        return player;
    }

    private void setPush(boolean on) {
        goTo(AccountSettingsDialog.class.getName(), null);
        AccountSettingsDialog settings = runUntilFragment(AccountSettingsDialog.class);
        ((CheckBox) settings.getView().findViewById(R.id.checkbox)).setChecked(on);
        click(settings, R.id.update);
        // The wait's result is not asserted here. The callers' own assertions on the stored
        // preference and the registration count are the ones that fail.
        runUntil(() -> findFragment(AccountSettingsDialog.class) == null);
    }
}
