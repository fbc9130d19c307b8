/*
 * Checks that reporting a score under a match id other than the current one sends the player home,
 * emits MatchIdError with that id and ends the match. A later report with no match in progress
 * must post nothing.
 */
package com.lanravo.jobs.match;

import com.facebook.react.bridge.ReadableMap;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportScoreMismatchTest extends MatchFlow {
    @Test
    public void aScoreForAnotherMatchIsRefusedAndNoneIsSentOutsideAMatch() {
        launchToHome();
        ExampleGameActivity game = join(createMatch("102"));
        // Appending "0" yields an id that cannot equal the real one.
        String wrongId = mMatch.get("id") + "0";

        Lanravo.reportScore(game, BigDecimal.TEN, wrongId);
        HomeActivity home = runUntilScreen(HomeActivity.class);
        // The error event is awaited after the return home, and its data must carry the wrong id.
        runUntil(() -> emitted("MatchIdError") != null);
        assertEquals(wrongId, ((ReadableMap) emitted("MatchIdError")).getString("matchId"));
        assertFalse(Lanravo.isMatchInProgress());

        Lanravo.reportScore(home, BigDecimal.ONE);
        // Nothing posting and no submissions recorded show the report outside a match was dropped.
        assertFalse(LanravoApplicationDelegate.getReportScoreUtils().isPostingMatchScore());
        assertTrue(mServer.getScoreSubmissions().isEmpty());
    }
}
