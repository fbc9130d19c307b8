package com.lanravo.jobs.rules;

import android.app.Application;

import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.model.Match;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The session the SDK stores is read back by a new preferences instance, and logging out clears it. */
@RunWith(RobolectricTestRunner.class)
public class StoredSessionLogoutTest extends SdkTest {
    @Test
    public void storedUserGrantAndPendingMatchReadBackAndLogoutClearsThem() {
        Application app = RuntimeEnvironment.getApplication();
        launchUntil(HomeActivity.class);
        runUntil(() -> LanravoUserPreferences.instance(app).getUser() != null
                && LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext() != null);
        LanravoPreferences prefs = LanravoPreferences.instance(app);
        User user = LanravoUserPreferences.instance(app).getUser();
        WritableNativeMap record = new WritableNativeMap();
        record.putString("id", mServer.createMatch("102", user.getId()).get("id").toString());
        prefs.setPendingMatch(user, Match.createFromReadableMap(record));

        LanravoUserPreferences fresh = new LanravoUserPreferences(app);
        assertEquals(user.getId(), fresh.getUser().getId());
        assertTrue(fresh.isLoggedIn());
        assertEquals(user.getId(), prefs.getCurrentUserId());
        assertNotNull(prefs.getGrant());
        assertEquals(record.getString("id"), prefs.getPendingMatch().second.getId());

        LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext()
                .callNativeMethod("LanravoModule", "gotoDestination", "Logout", null, null);
        runUntil(() -> Host.top() instanceof ExampleGameActivity);
        assertNull(fresh.getUser());
        assertFalse(fresh.isLoggedIn());
        assertNull(prefs.getCurrentUserId());
        assertNull(prefs.getGrant());
        assertNull(prefs.getPendingMatch());
        assertTrue(fresh.hasSeenFTUE());
    }
}
