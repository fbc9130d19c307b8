package com.lanravo.jobs.rules;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.Settings;

import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.example.Host;
import com.lanravo.model.Match;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The launch's environment checks: a new SDK version empties the database but keeps the session; a
 * new game id wipes the session, and the SDK signs the device's stored account back in with the
 * password it kept encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentChangeTest extends SdkTest {
    @Test
    public void sdkUpdateEmptiesTheDatabaseAndAGameChangeSignsTheStoredAccountBackIn() throws Exception {
        // A device has an id; the stored accounts are encrypted with it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        launchUntil(HomeActivity.class);
        runUntil(() -> user().getUser() != null);
        String userId = user().getUser().getId();
        String password = mServer.getPassword(userId);
        for (File file : new File(RuntimeEnvironment.getApplication().getFilesDir(), ".lanravo_cache").listFiles()) {
            assertFalse(new String(Files.readAllBytes(file.toPath())).contains(password));
        }

        // The device last ran an older SDK, and a match of it is in the database.
        prefs().setLastKnownVersionCode("21.0.0.1000");
        ContentValues row = new ContentValues();
        row.put("id", "old-match");
        row.put("json", "{}");
        LanravoDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(Match.class.getSimpleName(), null, row);
        String accessToken = prefs().getGrant().accessToken;
        launchUntil(HomeActivity.class);
        assertEquals(0, DatabaseUtils.queryNumEntries(LanravoDBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), Match.class.getSimpleName()));
        assertEquals(accessToken, prefs().getGrant().accessToken);
        assertEquals(1, Collections.frequency(mServer.getGrantTypes(), "password"));

        // The game is now another game on the same device.
        Bundle metaData = Host.gameMetaData(mServer.getUrl());
        metaData.putString("lanravo_game_id", "5678");
        Host.installGameMetaData(metaData);
        launchUntil(HomeActivity.class);
        runUntil(() -> Collections.frequency(mServer.getGrantTypes(), "password") == 2 && user().getUser() != null);
        assertEquals(2, Collections.frequency(mServer.getGrantTypes(), "password"));
        assertNotEquals(accessToken, prefs().getGrant().accessToken);
        assertEquals(userId, user().getUser().getId());
        assertEquals(userId, prefs().getCurrentUserId());
    }

    private static LanravoPreferences prefs() {
        return LanravoPreferences.instance(RuntimeEnvironment.getApplication());
    }

    private static LanravoUserPreferences user() {
        return LanravoUserPreferences.instance(RuntimeEnvironment.getApplication());
    }
}
