/*
 * Launches until a user is signed in, stores a pending match created on the server for game "102",
 * then reads back the user, the login state, the current user id, the grant and the pending match.
 * Only the user is read through a newly built LanravoUserPreferences; everything else comes from
 * the shared LanravoPreferences instance.
 */
package com.lanravo.jobs.rules;

import android.app.Application;

import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.Match;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The session the SDK stores is read back by a new preferences instance. */
@RunWith(RobolectricTestRunner.class)
public class StoredSessionTest extends SdkTest {
    @Test
    public void storedUserGrantAndPendingMatchAreReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        launchUntil(HomeActivity.class);
        runUntil(() -> LanravoUserPreferences.instance(app).getUser() != null);
        LanravoPreferences prefs = LanravoPreferences.instance(app);
        User user = LanravoUserPreferences.instance(app).getUser();
        WritableNativeMap record = new WritableNativeMap();
        record.putString("id", mServer.createMatch("102", user.getId()).get("id").toString());
        // The match needs only an id for this check, so it is built from a record that holds just
        // the server's id.
        prefs.setPendingMatch(user, Match.createFromReadableMap(record));

        LanravoUserPreferences fresh = new LanravoUserPreferences(app);
        assertEquals(user.getId(), fresh.getUser().getId());
        assertTrue(fresh.isLoggedIn());
        assertEquals(user.getId(), prefs.getCurrentUserId());
        assertNotNull(prefs.getGrant());
        // The pending match comes back as a pair whose second element is the match.
        assertEquals(record.getString("id"), prefs.getPendingMatch().second.getId());
    }
}
