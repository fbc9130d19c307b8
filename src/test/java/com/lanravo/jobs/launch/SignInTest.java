/*
 * Signs in from the first-run screen. The welcome screen must have asked for external storage
 * write permission. A wrong password leaves the sign-in fragment with an error dialog and keeps
 * the guest as the stored user. The right password reaches home and stores the account as both the
 * user and the current user id.
 */
package com.lanravo.jobs.launch;

import android.Manifest;

import com.lanravo.SdkTest;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.Host;
import com.lanravo.example.RunExample;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.dialog.SignInErrorDialog;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in from the first-run screen; on the way, WelcomeActivity asks for storage and goes on once answered. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SdkTest {
    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneReachesHome() throws Exception {
        String aliceId = mServer.createUser("alice", "secret-1");
        WelcomeActivity welcome = launchUntil(WelcomeActivity.class);
        // Only the last permission request is examined, so any later request would hide the
        // storage one.
        assertTrue(Arrays.asList(shadowOf(welcome).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        RunExample.signIn("alice", "wrong-password");
        assertNotNull(findFragment(SignInErrorDialog.class));
        assertNotNull(findFragment(SignInFragment.class));
        // After the refused password the host's top activity is still the welcome screen.
        assertTrue(Host.top() instanceof WelcomeActivity);
        // A guest user is already stored before any successful sign-in, and its id must differ
        // from the account's.
        String guest = LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser().getId();
        assertNotEquals(aliceId, guest);

        RunExample.signIn("alice", "secret-1");
        assertNotNull(runUntilScreen(HomeActivity.class));
        assertEquals(aliceId, LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser().getId());
        // Both preference stores must agree on the signed-in id.
        assertEquals(aliceId, LanravoPreferences.instance(RuntimeEnvironment.getApplication()).getCurrentUserId());
    }
}
