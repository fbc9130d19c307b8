/*
 * Checks that an install asks for its deferred friend tournament exactly once. The first sign-in
 * makes the request, and once the home screen reports itself mounted, a deep-link results event
 * for the tournament's match is emitted. Logging out and later picking the stored account must not
 * repeat the request. The server logs each request as a method-and-path string, which the test
 * counts.
 */
package com.lanravo.jobs.launch;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.example.RunExample;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The friend tournament that brought a new install is asked for at sign-in, on that install only. */
@RunWith(RobolectricTestRunner.class)
public class DeferredFriendTournamentTest extends SdkTest {
    /**
     * Matched by exact string against the server's request log, so only this method and path are
     * counted.
     */
    private static final String REQUEST = "GET /users/me/deferred_friend_tournament";

    @Test
    public void aNewInstallAsksAtSignInAndALaterLaunchDoesNot() {
        mServer.createUser("alice", "secret-1");
        mServer.setDeferredFriendTournament("m77", "C77");
        launchUntil(WelcomeActivity.class);
        RunExample.signIn("alice", "secret-1");
        runUntilScreen(HomeActivity.class);
        // Exactly one request must have been made by the time home is shown.
        assertEquals(1, Collections.frequency(mServer.getRequests(), REQUEST));
        // Home's mount is signalled through the native module as JavaScript would. The deep-link
        // event is then awaited with the server's match id in its data.
        reactContext().callNativeMethod("LanravoModule", "setHomeScreenMounted", true);
        assertTrue(runUntil(() -> ReactContext.getEmittedEvents().stream().anyMatch(e ->
                e.name.equals("DisplayMatchResultsFromDeepLink") && String.valueOf(e.data).contains("matchId=m77"))));

        // A later launch of the same install: the user has logged out and picks the stored account.
        reactContext().callNativeMethod("LanravoModule", "gotoDestination", "Logout", null, null);
        // Logging out hands control back to the host game; a fresh launch from there reaches the
        // welcome screen.
        runUntil(() -> Host.top() instanceof ExampleGameActivity);
        launchUntil(WelcomeActivity.class);
        runUntil(() -> RunExample.frontDialog() instanceof AlertDialog && RunExample.pickerList() != null);
        ListView accounts = RunExample.pickerList();
        // Rows are searched by name rather than position, and the matching row's cell is clicked
        // to select it.
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if ("alice".contentEquals(((TextView) accounts.getChildAt(i).findViewById(R.id.account_picker_name)).getText())) {
                accounts.getChildAt(i).findViewById(R.id.account_picker_cell_layout).performClick();
            }
        }
        ((AlertDialog) RunExample.frontDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntilScreen(HomeActivity.class);
        assertEquals("alice", LanravoUserPreferences.instance(Host.top()).getUser().getUsername());
        // The count is still one, so the second sign-in on the same install made no further
        // request.
        assertEquals(1, Collections.frequency(mServer.getRequests(), REQUEST));
    }
}
