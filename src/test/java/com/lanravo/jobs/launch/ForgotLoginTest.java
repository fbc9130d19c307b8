/*
 * Walks the forgotten-login dialog opened from the sign-in screen. A name made only of spaces is
 * refused with a toast while the dialog stays open. A known username then gets a password reset
 * recorded by the server and a confirmation dialog.
 */
package com.lanravo.jobs.launch;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.RunExample;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotLoginTest extends SdkTest {
    @Test
    public void aBlankNameIsRefusedAndAKnownOneGetsTheResetSent() throws Exception {
        mServer.createUser("alice", "secret-1");
        WelcomeActivity welcome = launchUntil(WelcomeActivity.class);
        RunExample.openSignIn().findViewById(R.id.sign_in_forgot_password).performClick();
        ForgotLoginDialog forgot = runUntilFragment(ForgotLoginDialog.class);
        AlertDialog dialog = (AlertDialog) forgot.getDialog();

        ((EditText) dialog.findViewById(R.id.username)).setText("  ");
        // The input is two spaces only. It must be answered with the length-limit message while
        // the dialog stays showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a toast to appear before comparing its text.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(welcome.getString(R.string.skz_username_email_length_exceed_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.username)).setText("alice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GeneralAlertDialog sent = runUntilFragment(GeneralAlertDialog.class);
        // Exactly one reset is recorded, for the known name, so the whitespace-only attempt
        // recorded none.
        assertEquals(Collections.singletonList("alice"), mServer.getPasswordResets());
        // The confirmation text is read from the general alert's error text view and compared with
        // the resource string.
        assertEquals(welcome.getString(R.string.skz_password_reset_sent),
                ((TextView) sent.getDialog().findViewById(R.id.skz_error_text)).getText().toString());
    }
}
