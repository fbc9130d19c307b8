/*
 * With a two-second heartbeat interval, sends three current scores during one match and checks
 * that the server gets one heartbeat per interval. The third score is sent with the match id and
 * must carry the match and player ids.
 */
package com.lanravo.jobs.match;

import com.lanravo.Lanravo;
import com.lanravo.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest extends MatchFlow {
    @Test
    public void currentScoresReachTheServerOncePerInterval() {
        // Sets the interval to two seconds; the wait below spans one full interval.
        mServer.setSetting("heartbeat.seconds", "2");
        launchToHome();
        ExampleGameActivity game = join(createMatch("102"));
        String matchId = (String) mMatch.get("id");

        // Both updates fall inside the first interval, and only the first value, 10, is expected
        // at the server, so 20 is not sent.
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal(10));
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal(20));
        long first = System.currentTimeMillis();
        // Spins until 2000 ms of wall-clock time have passed, so the third update lands in a new
        // interval.
        runUntil(() -> System.currentTimeMillis() - first >= 2000);
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal(30), matchId);
        runUntil(() -> mServer.getHeartbeats().size() >= 2);

        List<Map<String, Object>> heartbeats = mServer.getHeartbeats();
        // Exactly two heartbeats are expected: 10 from the first interval and 30 from the second.
        // A heartbeat for 20 would make three.
        assertEquals(2, heartbeats.size());
        assertEquals(new BigDecimal(10), heartbeats.get(0).get("score"));
        assertEquals(new BigDecimal(30), heartbeats.get(1).get("score"));
        assertEquals(matchId, heartbeats.get(1).get("match_id"));
        assertEquals(((List<Map<String, Object>>) mMatch.get("players")).get(0).get("id"), heartbeats.get(1).get("player_id"));
    }
}
