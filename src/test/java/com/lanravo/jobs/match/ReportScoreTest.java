/*
 * Plays one match end to end from launch: it joins the match created for "102", reports a decimal
 * score from the game activity, then waits for the home screen to return and for the results event
 * to reach JavaScript. The checks follow the score along that path. It must reach the server and
 * appear in the emitted results for the joined match. No match may be left in progress, and no
 * pending match may stay in preferences.
 */
package com.lanravo.jobs.match;

import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.Lanravo;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.storage.LanravoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ReportScoreTest extends MatchFlow {
    @Test
    public void theScoreGoesToTheServerAndItsAnswerToTheHomeScreen() {
        launchToHome();
        ExampleGameActivity game = join(createMatch("102"));
        // Cleared before the score is reported, so the DisplayMatchResults event found later can
        // only come from this score.
        ReactContext.clearEmittedEvents();

        Lanravo.reportScore(game, new BigDecimal("987.5"));
        HomeActivity home = runUntilScreen(HomeActivity.class);
        runUntil(() -> emitted("DisplayMatchResults") != null);

        assertEquals(new BigDecimal("987.5"), mServer.getLastScore());
        assertEquals(123, home.getIntent().getIntExtra("plow_type", 0));
        JsonObject results = new JsonParser().parse((String) emitted("DisplayMatchResults")).getAsJsonObject();
        assertEquals(mMatch.get("id"), results.get("id").getAsString());
        assertEquals(new BigDecimal("987.5"), results.getAsJsonArray("players").get(0).getAsJsonObject().get("score").getAsBigDecimal());
        assertFalse(Lanravo.isMatchInProgress());
        assertNull(LanravoPreferences.instance(RuntimeEnvironment.getApplication()).getPendingMatch());
    }
}
