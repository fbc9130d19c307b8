/*
 * Joins a match from home and checks what the SDK keeps and passes on. That covers the current
 * match and tournament in the context and the pending match stored with the user. It also covers
 * the start extras on the game intent and the abort observer marking a background abort for this
 * match.
 */
package com.lanravo.jobs.match;

import android.content.Intent;
import android.support.v4.util.Pair;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AbortSentinelFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoinMatchTest extends MatchFlow {
    @Test
    public void joiningFromTheHomeScreenStartsTheGameWithTheMatch() {
        launchToHome();
        Intent started = join(createMatch("102")).getIntent();

        String matchId = (String) mMatch.get("id");
        assertEquals(matchId, LanravoContext.getCurrentMatch().getId());
        assertEquals("102", LanravoContext.getCurrentTournament().getId());
        // The pending pair is the stored copy kept in preferences; its first element is the user
        // and its second the match.
        Pair<User, Match> pending = LanravoPreferences.instance(RuntimeEnvironment.getApplication()).getPendingMatch();
        assertEquals(matchId, pending.second.getId());
        assertEquals(userId(), pending.first.getId());

        assertTrue(started.getBooleanExtra("com.lanravo.sdk.START_MATCH", false));
        assertEquals(matchId, ((Match) started.getParcelableExtra("com.lanravo.sdk.MATCH_DATA")).getId());
        // The default here is true, so this passes only if the extra is present and false.
        assertFalse(started.getBooleanExtra("com.lanravo.sdk.LANDSCAPE_GAME_ORIENTATION", true));

        // The observer watches this match: the game going to the background (the process
        // lifecycle's call, which nothing drives under Robolectric) is marked for it.
        AbortObserver.getInstance().onPause();
        // The background-abort sentinel file must name the joined match.
        assertEquals(matchId, AbortSentinelFile.getSentinelFileForType(RuntimeEnvironment.getApplication(),
                AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT).mMatchId);
    }
}
