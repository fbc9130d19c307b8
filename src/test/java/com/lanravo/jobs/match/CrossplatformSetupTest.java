/*
 * Sets a Cordova host's game id, environment, orientation and delegate through the SDK from the
 * home screen, then joins a match. It checks that the game intent asks for landscape and that the
 * delegate received the match info as JSON. It also checks that the id and environment were stored
 * in preferences.
 */
package com.lanravo.jobs.match;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonParser;
import com.lanravo.Lanravo;
import com.lanravo.example.Host;
import com.lanravo.storage.LanravoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrossplatformSetupTest extends MatchFlow {
    /**
     * Keeps the match info string the SDK hands over when a match is about to begin, so the test
     * can parse it afterwards.
     */
    public static class CordovaDelegate {
        String mMatchInfo;

        public void onMatchWillBegin(String matchInfo) {
            mMatchInfo = matchInfo;
        }
    }

    @Test
    public void aCordovaGameSetsItsIdEnvironmentOrientationAndDelegate() {
        Bundle cordova = new Bundle();
        cordova.putBoolean("lanravo_is_cordova", true);
        Host.installGameMetaData(cordova);
        launchToHome();
        Activity home = Host.top();
        CordovaDelegate delegate = new CordovaDelegate();
        Lanravo.setCrossplatformGameId(home, "4321");
        Lanravo.setCrossplatformGameEnvironment(home, "true");
        Lanravo.setCrossplatformGameOrientation(home, "landscape");
        // An unrecognised orientation follows landscape; the landscape extra still being true
        // shows this call did not undo the earlier value.
        Lanravo.setCrossplatformGameOrientation(home, "sideways");
        Lanravo.setCordovaDelegate(home, delegate);

        Intent started = join(createMatch("102")).getIntent();
        assertTrue(started.getBooleanExtra("com.lanravo.sdk.LANDSCAPE_GAME_ORIENTATION", false));
        // The delegate's string is parsed as JSON, and its id must be the joined match's id.
        assertEquals(mMatch.get("id"), new JsonParser().parse(delegate.mMatchInfo).getAsJsonObject().get("id").getAsString());
        LanravoPreferences prefs = LanravoPreferences.instance(home);
        assertEquals("4321", prefs.getManifestGameId());
        assertEquals("true", prefs.getProductionValue());
    }
}
