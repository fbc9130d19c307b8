/*
 * Runs four dialogs from the open home screen and checks what each shows and leaves behind. A
 * promo grant called from the JavaScript side shows the amount, refetches the balance, and emits
 * "UpdateUserSummary" on close. A Z gift animation raises the footer count. A live event rules
 * dialog lists prizes by place and survives being recreated from saved state, and its ticked box
 * reports the tournament to a listener. The rate dialog's positive button opens a store view
 * intent for this package and clears the reminder. z is read once, and both balance checks are
 * offsets from it.
 */
package com.lanravo.jobs.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.ReplayBetaFragment;
import com.lanravo.fragment.dialog.LiveEventRuleDialog;
import com.lanravo.fragment.dialog.PromoClaimedDialog;
import com.lanravo.fragment.dialog.RateAppDialog;
import com.lanravo.fragment.dialog.ZGiftAnimationDialog;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreDialogsTest extends StoreScreens {
    @Test
    public void promoGiftLiveEventRulesAndRating() {
        HomeActivity home = home();
        LanravoUserPreferences user = LanravoUserPreferences.instance(home);
        int z = user.getUser().getZBalance();

        // A promo claimed on the JavaScript side: the Z granted shows and the balance is fetched.
        mServer.setZBalance(user.getUser().getId(), z + 40);
        WritableNativeMap promo = new WritableNativeMap();
        promo.putInt("z_amount", 40);
        js().callNativeMethod("LanravoModule", "showPromoCodeGrantedCongrats", promo);
        PromoClaimedDialog congrats = runUntilFragment(PromoClaimedDialog.class);
        assertTrue(text(congrats, R.id.skz_claimed_promo_amount).endsWith("40"));
        assertTrue(runUntil(() -> user.getUser().getZBalance() == z + 40));
        // Earlier events are cleared, so index 0 afterwards is the first event emitted from the
        // done click.
        ReactContext.clearEmittedEvents();
        click(congrats, R.id.skz_btn_claimed_promo_done);
        assertTrue(runUntil(() -> findFragment(PromoClaimedDialog.class) == null));
        assertEquals("UpdateUserSummary", ReactContext.getEmittedEvents().get(0).name);

        // Z gift: coins fly to the footer, which counts up from the balance by the gift.
        goTo("ReplayBeta", null);
        // A host fragment is needed, so the replay beta screen is opened first. The ImageView is a
        // new, unattached view passed as the second argument, and 25 is the gift.
        ZGiftAnimationDialog.show(runUntilFragment(ReplayBetaFragment.class), new ImageView(home), 25);
        TextView footer = home.findViewById(R.id.skz_home_footer_z);
        // The footer starts from the balance already raised by 40, so it ends at z + 40 + 25 = z +
        // 65. For example, 100 becomes 165.
        assertTrue(runUntil(() -> footer.getText().toString().equals(String.valueOf(z + 65)) && findFragment(ZGiftAnimationDialog.class) == null));

        // Live event rules: prizes in place order; the ticked box marks them seen.
        LiveEventRuleDialog rules = LiveEventRuleDialog.newInstance();
        // Prizes are given Bronze (position 3) first and Gold (position 1) second, so the ordering
        // checked below comes from the dialog and not from the input.
        rules.setTournament(Lanravo.GSON.fromJson("{\"id\":\"t9\",\"name\":\"Weekend Cup\",\"custom_prizes\":"
                + "[{\"name\":\"Bronze\",\"position\":3},{\"name\":\"Gold\",\"position\":1}]}", Tournament.class));
        List<String> seen = new ArrayList<>();
        // The listener records each tournament id it receives.
        rules.setListener(t -> seen.add(t.getId()));
        rules.show(home.getSupportFragmentManager(), "rules");
        runUntil(() -> rules.getView() != null);
        ViewGroup prizes = rules.getView().findViewById(R.id.match_prizes_group);
        assertEquals("Weekend Cup", text(rules, R.id.match_title));
        // Recreated by the system from its saved state, it shows the same tournament.
        LiveEventRuleDialog recreated = LiveEventRuleDialog.newInstance();
        // setTournament is never called on this instance, so its title can only come from the
        // state saved from the first dialog.
        recreated.setInitialSavedState(home.getSupportFragmentManager().saveFragmentInstanceState(rules));
        recreated.show(home.getSupportFragmentManager(), "recreated");
        runUntil(() -> recreated.getView() != null);
        assertEquals("Weekend Cup", text(recreated, R.id.match_title));
        recreated.dismiss();
        // prizes still belongs to the first dialog, which stays shown. Gold, at position 1, comes
        // first even though it was listed second.
        assertEquals("Gold", ((TextView) prizes.getChildAt(0).findViewById(R.id.skz_live_event_rule_prize)).getText());
        // The second row is Bronze, whose position text starts with "3rd".
        assertTrue(((TextView) prizes.getChildAt(1).findViewById(R.id.skz_live_event_rule_position)).getText().toString().startsWith("3rd"));
        ((CheckBox) rules.getView().findViewById(R.id.seen_rule_checkBox)).setChecked(true);
        click(rules, R.id.skz_seen_rule_submit);
        // The listener received the id "t9" from the tournament JSON.
        assertEquals("t9", seen.get(0));
        assertTrue(runUntil(() -> findFragment(LiveEventRuleDialog.class) == null));

        // Rate the app now: the store page for this package opens and the reminder stops.
        RateAppDialog.newInstance().show(home.getSupportFragmentManager(), RateAppDialog.RATE_APP_DIALOG_KEY);
        ((AlertDialog) runUntilFragment(RateAppDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work on the main looper finish before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The intent's data must end in this app's package name, whatever comes before it.
        assertTrue(store.getDataString().endsWith(home.getPackageName()));
        assertFalse(LanravoPreferences.instance(home).hasRateAppReminder());
    }
}
