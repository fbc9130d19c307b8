/*
 * Joins a match with a rule added and checks what the game can read back. That covers whether a
 * match is in progress, the match info with its id, tournament name and rules, the rules map, the
 * player id and the user name. It also checks that the short SDK version is four dot-separated
 * numbers.
 */
package com.lanravo.jobs.match;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanravo.Lanravo;
import com.lanravo.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MatchQueriesTest extends MatchFlow {
    @Test
    public void theGameReadsTheMatchItWasGiven() {
        launchToHome();
        Map<String, Object> match = createMatch("102");
        // Rules go in as a list of name/value entries and come back as a name-to-value map, so
        // time_limit with 90 becomes {time_limit=90}.
        match.put("rules", List.of(Map.of("name", "time_limit", "value", "90")));
        ExampleGameActivity game = join(match);
        String username = (String) mServer.getUser(userId()).get("username");

        assertTrue(Lanravo.isMatchInProgress());
        // Gson turns the returned object into a JSON tree so its fields can be read by name.
        JsonObject info = new Gson().toJsonTree(Lanravo.getMatchInfo(game)).getAsJsonObject();
        assertEquals(match.get("id"), info.get("id").getAsString());
        assertEquals(mTournament.get("name"), info.get("tournamentName").getAsString());
        assertEquals("90", info.getAsJsonObject("rules").get("time_limit").getAsString());
        assertEquals(Map.of("time_limit", "90"), Lanravo.getMatchRules());
        assertEquals(((List<Map<String, Object>>) match.get("players")).get(0).get("id"), Lanravo.player(game).getId());
        assertEquals(username, Lanravo.getPlayerDetails(game).getUserName());
        assertEquals(username, Lanravo.currentUserDisplayName(game));
        assertTrue(Lanravo.SDKVersionShort().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }
}
