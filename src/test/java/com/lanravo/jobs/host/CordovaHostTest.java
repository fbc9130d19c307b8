/*
 * Runs a game marked as Cordova through the SDK. Meta-data flags the game and names its activity.
 * A delegate object receives the match information as JSON, and joining from home starts a second
 * instance of the game activity carrying the start-match extra. The score that instance reports
 * reaches the backend unchanged.
 */
package com.lanravo.jobs.host;

import android.content.Intent;
import android.os.Bundle;

import com.lanravo.Lanravo;
import com.lanravo.LanravoCordovaActivity;
import com.lanravo.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CordovaHostTest extends MatchPlay {
    /** The Cordova game's activity. */
    public static class CordovaGame extends LanravoCordovaActivity {
    }

    /** The game's JavaScript-side delegate, called by reflection. */
    public static class Delegate {
        /**
         * Holds each match-info JSON string in arrival order; the test expects exactly one.
         */
        final List<String> mMatches = new ArrayList<>();

        public void onMatchWillBegin(String matchInfoJson) {
            mMatches.add(matchInfoJson);
        }
    }

    @Test
    public void cordovaGameGetsTheMatchAndReportsItsScore() {
        Bundle cordova = new Bundle();
        // The flag is stored as the string "true", not as a boolean extra.
        cordova.putString("lanravo_is_cordova", "true");
        cordova.putString("lanravo_game_activity", CordovaGame.class.getName());
        Host.installGameMetaData(cordova);
        Delegate delegate = new Delegate();
        CordovaGame launcher = Host.launch(CordovaGame.class, new Intent(Intent.ACTION_MAIN));
        // The delegate is set before launch, so the match callback has a target.
        Lanravo.setCordovaDelegate(launcher, delegate);
        Lanravo.launch(launcher);
        untilHome();

        Map<String, Object> match = joinFromHome("101");
        // The game instance that plays the match must be a different instance from the launcher.
        runUntil(() -> Host.top() instanceof CordovaGame && Host.top() != launcher);
        CordovaGame game = (CordovaGame) Host.top();
        assertTrue(game.getIntent().getBooleanExtra(LanravoCordovaActivity.START_MATCH_INTENT_EXTRA, false));
        assertEquals(1, delegate.mMatches.size());
        // The id is wrapped in quotes, so it must appear as a JSON string; the JSON itself is the
        // failure message.
        assertTrue(delegate.mMatches.get(0), delegate.mMatches.get(0).contains("\"" + match.get("id") + "\""));

        Lanravo.reportScore(game, new BigDecimal(31));
        runUntil(() -> mServer.getLastScore() != null);
        // BigDecimal.equals also compares scale, so 31 must come back as 31 with scale 0.
        assertEquals(new BigDecimal(31), mServer.getLastScore());
    }
}
