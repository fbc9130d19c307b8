/*
 * Sets three shoutouts on the test server, opens the shoutouts list from home, and buys one. The
 * affordable one moves to the owned part and its price leaves both the local and server balances.
 * The dear one's purchase is refused with an error dialog and no change to the balance. The
 * balance screen then shows what is left. buy() clicks a matching row and confirms the purchase
 * dialog; row() reads a row's text.
 */
package com.lanravo.jobs.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.ShoutoutsFragment;
import com.lanravo.fragment.UserTransactionsFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ShoutoutPurchaseDialog;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ShoutoutsTest extends StoreScreens {
    @Test
    public void buyAShoutoutRefuseOneTooDearAndSeeTheBalance() {
        // Three entries: "gg" costs 30, "wow" costs 500, and "hi" is already owned. They are set
        // before home() opens the app.
        mServer.setSetting("shoutouts", "[{\"id\":\"gg\",\"text\":\"Good game\",\"price\":30},"
                + "{\"id\":\"wow\",\"text\":\"Wow\",\"price\":500},{\"id\":\"hi\",\"text\":\"Hi\",\"owned\":true}]");
        home();
        LanravoUserPreferences user = LanravoUserPreferences.instance(RuntimeEnvironment.getApplication());
        // z is the starting balance, and every later balance check is an offset from it.
        int z = user.getUser().getZBalance();

        // Owned first, a divider, then the ones to buy; a bought one moves up and its price is spent.
        goTo("PurchaseTaunt", null);
        RecyclerView list = runUntilFragment(ShoutoutsFragment.class).getView().findViewById(R.id.skz_shoutouts_recycler);
        // Four rows are expected: the owned "Hi", the divider, then "Good game" and "Wow".
        runUntil(() -> list.getChildCount() == 4);
        assertEquals("Hi", row(list, 0));
        buy(list, "Good game");
        // After the purchase the rows read "Good game", "Hi", divider (null), "Wow", and the
        // balance drops by 30. For example, 100 becomes 70.
        assertTrue(runUntil(() -> "Good game".equals(row(list, 0)) && row(list, 2) == null && user.getUser().getZBalance() == z - 30));
        // The server's stored value is read as a Number so any numeric type it holds compares as
        // an int.
        assertEquals(z - 30, ((Number) mServer.getUser(user.getUser().getId()).get("z_balance")).intValue());

        // Too dear: the server's refusal is shown and nothing is spent.
        buy(list, "Wow");
        GeneralAlertDialog refused = runUntilFragment(GeneralAlertDialog.class);
        assertTrue(text(refused, R.id.skz_error_text).contains("Not enough Z"));
        // The refused purchase must leave the server at z - 30, the value from the first purchase.
        assertEquals(z - 30, ((Number) mServer.getUser(user.getUser().getId()).get("z_balance")).intValue());
        refused.dismiss();

        // The balance rows (cash, Z, ticketz) show what is left.
        goTo("AccountBalance", null);
        ViewGroup rows = runUntilFragment(UserTransactionsFragment.class).getView().findViewById(R.id.skz_user_transactions_rows);
        // Index 1 is the second of the three rows. Its label must show z - 30 as plain digits.
        assertTrue(runUntil(() -> rows.getChildCount() == 3
                && ((TextView) rows.getChildAt(1).findViewById(R.id.balanceItemBalanceLabel)).getText().toString().equals(String.valueOf(z - 30))));
    }

    private void buy(RecyclerView list, String text) {
        // Every row whose text matches is clicked, not just the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(row(list, i))) {
                list.getChildAt(i).performClick();
            }
        }
        ShoutoutPurchaseDialog confirm = runUntilFragment(ShoutoutPurchaseDialog.class);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait's result is not asserted. The next assertions show whether the purchase or
        // refusal went through.
        runUntil(() -> findFragment(ShoutoutPurchaseDialog.class) == null);
    }

    /** The shoutout text of that row, or null for the divider. */
    private static String row(RecyclerView list, int i) {
        // getChildAt gives null past the last child, so an index out of range also gives null, the
        // same as the divider.
        View text = list.getChildAt(i) == null ? null : list.getChildAt(i).findViewById(R.id.skz_shoutout_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
