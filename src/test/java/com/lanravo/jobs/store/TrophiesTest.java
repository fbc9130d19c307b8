/*
 * Sets up two trophy cases on the test server and checks three routes into the trophy screens. For
 * the own case, the tutorial's button marks trophies as seen and opens the claimed-trophy dialog,
 * and pressing OK must trigger a new profile request. Another user's case is opened by user_id and
 * must show that user's name and count. The achievements screen's trophies button must lead back
 * to the own case. profileFetches() counts profile requests on the server, and summary() reads a
 * trophy screen's summary line.
 */
package com.lanravo.jobs.store;

import android.support.v4.app.Fragment;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.R;
import com.lanravo.fragment.AchievementsFragment;
import com.lanravo.fragment.GeneralTrophiesFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.dialog.TrophyClaimedDialog;
import com.lanravo.fragment.dialog.TrophyTutorialDialog;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TrophiesTest extends StoreScreens {
    @Test
    public void trophyCaseTutorialClaimOtherUserAndAchievements() {
        home();
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(RuntimeEnvironment.getApplication());
        String me = userPrefs.getUser().getId();
        // The own case has a total of 7, as the "of 7" checks below show, and one trophy whose
        // prize is 25 Z.
        mServer.setTrophyCase(me, 7, "{\"name\":\"First win\",\"prize\":{\"type\":\"Z\",\"amount\":25}}");
        String other = mServer.createUser("rival", "secret1");
        // The rival's case holds two trophies of 7, which gives "rival has won 2 of 7".
        mServer.setTrophyCase(other, 7, "{\"name\":\"Ten wins\"}", "{\"name\":\"Streak\"}");

        // Own case: the tutorial points at the gift, its button opens the claimed trophy, OK refetches.
        goTo("Trophies", null);
        click(runUntilFragment(TrophyTutorialDialog.class), R.id.skz_trophy_tutorial_button);
        assertTrue(userPrefs.hasSeenTrophies());
        TrophyClaimedDialog claimed = runUntilFragment(TrophyClaimedDialog.class);
        assertEquals("First win", text(claimed, R.id.skz_trophy_name));
        assertTrue(ReactContext.getEmittedEvents().toString().contains("First win"));
        // The count is taken before OK, so the wait needs at least one profile request after the
        // click.
        long fetched = profileFetches(me);
        click(claimed, R.id.skz_trophy_ok);
        assertTrue(runUntil(() -> findFragment(TrophyClaimedDialog.class) == null && profileFetches(me) > fetched));

        // Another user's case: its trophies and count.
        WritableNativeMap params = new WritableNativeMap();
        // The id from createUser is parsed as an int for the params map; an id that is not numeric
        // would throw here.
        params.putInt("user_id", Integer.parseInt(other));
        goTo("Trophies", params);
        // summary() gives "" until a GeneralTrophiesFragment with a view is in front, so runUntil
        // keeps polling until then.
        assertTrue(runUntil(() -> summary(GeneralTrophiesFragment.class).contains("rival has won 2 of 7")));

        // Achievements: the trophies button opens the own case.
        goTo(AchievementsFragment.class.getName(), null);
        // The button gets a tap through touch events (dy 0), not performClick.
        touch(runUntilFragment(AchievementsFragment.class).getView().findViewById(R.id.achievements_menu_trophies_button), 0);
        assertTrue(runUntil(() -> summary(TrophyHomeFragment.class).contains("has won 1 of 7")));
    }

    private long profileFetches(String userId) {
        // Counts recorded requests whose path ends in "/users/<id>/profile".
        return mServer.getRequests().stream().filter(r -> r.endsWith("/users/" + userId + "/profile")).count();
    }

    /** The summary line of the trophy screen of exactly that class in front, else "". */
    private static String summary(Class<? extends Fragment> type) {
        Fragment fragment = findFragment(type);
        // The exact class check means a found fragment of a subclass also gives "", as does one
        // whose view does not exist yet.
        return fragment == null || fragment.getClass() != type || fragment.getView() == null ? "" : text(fragment, R.id.skz_trophies_summary);
    }
}
