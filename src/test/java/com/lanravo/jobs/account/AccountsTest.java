/*
 * Runs three account jobs in turn from one home screen. First the email verification dialog is
 * opened before and after the server marks an email as verified. Then the user switches to another
 * account with a wrong and then the right password, and cancels a second switch. Last comes
 * logout, checked against a Match row inserted beforehand, the stored user and grant, the tutorial
 * flag and the UserHasChanged event.
 */
package com.lanravo.jobs.account;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.fragment.VerifyEmailDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AccountJobs {
    @Test
    public void verifyEmailSwitchAccountsAndLogout() {
        HomeActivity first = home();
        String guest = user().getUsername();

        // VerifyEmail: no email yet; once verified on the server, it shows when the screen opens again.
        go("EmailVerification");
        assertEquals(first.getString(R.string.skz_verify_email_none), text(until(VerifyEmailDialog.class).getView(), R.id.skz_verify_email_status));
        // Only the server's record changes here; the open dialog stays as it was until the second
        // go below opens the screen again.
        mServer.getUser(user().getId()).put("email", "ann@mail.example");
        mServer.getUser(user().getId()).put("email_verified", true);
        go("EmailVerification");
        View verify = until(VerifyEmailDialog.class).getView();
        assertTrue(runUntil(() -> text(verify, R.id.skz_verify_email_address).equals("ann@mail.example")));
        assertEquals(first.getString(R.string.skz_verify_email_verified), text(verify, R.id.skz_verify_email_status));

        // SwitchAccounts: a wrong password is refused; the right one signs bob in; cancel changes nothing.
        String bob = mServer.createUser("bob", "bobpass");
        go("SwitchAccounts");
        SwitchAccounts dialog = until(SwitchAccounts.class);
        type(dialog, R.id.user_login, "bob");
        type(dialog, R.id.Password, "wrong");
        click(dialog, R.id.login_button);
        // The refused login must leave the guest signed in, which the next line checks by
        // username.
        assertTrue(runUntil(() -> alertShows(R.string.skz_friendly_error_msg)));
        assertEquals(guest, user().getUsername());
        type(dialog, R.id.Password, "bobpass");
        click(dialog, R.id.login_button);
        // A successful switch puts a new HomeActivity in front, so the wait needs a home other
        // than first as well as bob's id.
        assertTrue(runUntil(() -> bob.equals(user().getId()) && Host.top() instanceof HomeActivity && Host.top() != first));
        // The right password is kept by AccountAuthController under the login name typed into the
        // dialog.
        assertEquals("bobpass", AccountAuthController.getInstance(first).getUserCredential("bob"));
        go("SwitchAccounts");
        SwitchAccounts cancelled = until(SwitchAccounts.class);
        click(cancelled, R.id.cancel);
        // Cancel must take the dialog away and leave bob as the user.
        assertTrue(runUntil(() -> !cancelled.isAdded()));
        assertEquals(bob, user().getId());

        // Logout: the database and the preferences are cleared, the tutorials are marked seen and the SDK hands back to the game.
        HomeActivity home = HomeActivity.getHomeActivity();
        SQLiteDatabase db = LanravoDBHelper.getInstance(home).getWritableDatabase();
        ContentValues match = new ContentValues();
        match.put("id", "m1");
        match.put("json", "{}");
        // The inserted row gives the table something to clear, so a count of 0 after logout shows
        // that logout emptied the Match table.
        db.insert("Match", null, match);
        // Clearing earlier events makes the UserHasChanged check count only what logout emitted.
        ReactContext.clearEmittedEvents();
        go("Logout");
        assertTrue(runUntil(() -> Host.top() instanceof ExampleGameActivity));
        assertTrue(home.isFinishing());
        assertNull(user());
        assertNull(LanravoPreferences.instance(home).getGrant());
        assertTrue(LanravoUserPreferences.instance(home).hasSeenFTUE());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Match"));
        assertTrue(emitted("UserHasChanged"));
    }
}
