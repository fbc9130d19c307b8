/*
 * Checks that with two stored accounts the welcome screen shows an account picker dialog listing
 * both. Choosing the second row and confirming must sign that account in and open home.
 */
package com.lanravo.jobs.launch;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.SdkTest;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.RunExample;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AccountPickerTest extends SdkTest {
    @Test
    public void severalStoredAccountsShowThePickerAndTheChosenOneLogsIn() {
        RunExample.storeAccounts(mServer, "alice", "secret-1", "bob", "secret-2");

        launchUntil(WelcomeActivity.class);
        // Waits until the picker is in front with both rows laid out. The null check comes first,
        // so getChildCount is never called while list() still yields null.
        runUntil(() -> list() != null && list().getChildCount() == 2);
        assertEquals("bob", ((TextView) list().getChildAt(1).findViewById(R.id.account_picker_name)).getText().toString());
        // Clicking the cell layout selects the row; the positive button then confirms that
        // selection.
        list().getChildAt(1).findViewById(R.id.account_picker_cell_layout).performClick();
        ((AlertDialog) RunExample.frontDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertNotNull(runUntilScreen(HomeActivity.class));
        // The stored user's id must be the server's id for the chosen username, which shows the
        // second row's account was used rather than the first.
        assertEquals(mServer.getUserIdByUsername("bob"), LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser().getId());
    }

    /**
     * Yields the picker's list only while the front dialog is an AlertDialog, and null otherwise,
     * so polling callers get null instead of an unrelated list.
     */
    private static ListView list() {
        return RunExample.frontDialog() instanceof AlertDialog ? RunExample.pickerList() : null;
    }
}
