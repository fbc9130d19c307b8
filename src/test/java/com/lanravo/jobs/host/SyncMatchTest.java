/*
 * Joins tournament 103 with the sync overlay enabled and registers a delegate that records each
 * sync event as a short string. It then sends two messages, checks that the first came back first,
 * and waits for the overlay to count both sends. Opponent drop and reconnect are fed through the
 * sync bridge's callbacks and must reach the delegate. The reported score, 77, is submitted under
 * the match's matchmaker id.
 */
package com.lanravo.jobs.host;

import com.lanravo.Lanravo;
import com.lanravo.LanravoSync;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.SyncOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncMatchTest extends MatchPlay {
    /**
     * Events in arrival order, e.g. "data move:e4" or "lost 42".
     */
    private final List<String> mHeard = new ArrayList<>();

    @Test
    public void syncMatchConnectsExchangesDataAndCompletes() {
        LanravoPreferences prefs = LanravoPreferences.instance(RuntimeEnvironment.getApplication());
        prefs.toggleSyncAnalyticsStatus();
        prefs.toggleSyncAnalyticsStatus(); // the debug menu's "internal" sync analytics: the overlay shows
        Map<String, Object> match = joinMatch("103");
        runUntil(() -> Host.top() instanceof ExampleGameActivity && Lanravo.isMatchInProgress());
        ExampleGameActivity game = (ExampleGameActivity) Host.top();

        LanravoSync.registerSyncDelegate(game, new Recorder());
        LanravoSync.sendData("move:e4".getBytes());
        LanravoSync.sendData("move:d4".getBytes());
        // Two or more entries suffice; only the first is pinned, to the first message sent.
        runUntil(() -> mHeard.size() >= 2);
        assertEquals("data move:e4", mHeard.get(0));

        // The overlay is a singleton whose text must count both sends.
        runUntil(() -> SyncOverlayView.getInstance() != null
                && SyncOverlayView.getInstance().getText().toString().contains("Messages sent: 2"));

        // The sync client reports the opponent dropping and coming back.
        long opponent = YojimboSyncBridge.getOpponentPlayerId();
        // Fresh bridge objects reach the registered delegate, as the assertions below confirm.
        new YojimboSyncBridge().onOpponentHasLostConnection(opponent);
        new YojimboSyncBridge().onOpponentHasReconnected(opponent);
        // contains is used instead of an index because these entries may sit among data entries.
        assertTrue(mHeard.contains("lost " + opponent));
        assertTrue(mHeard.contains("back " + opponent));

        Lanravo.reportScore(game, new BigDecimal(77));
        runUntil(() -> mServer.getLastScore() != null);
        assertEquals(new BigDecimal(77), mServer.getLastScore());
        // Compares against the first submission, the only score reported in this test.
        assertEquals(match.get("matchmaker_match_id"), mServer.getScoreSubmissions().get(0).get("matchmaker_match_id"));
    }

    /**
     * An inner class, so it can append to mHeard; each callback adds a tag and, where given, the
     * player id.
     */
    private class Recorder implements LanravoSync.SyncDelegate {
        public void onOpponentHasLostConnection(long playerId) { mHeard.add("lost " + playerId); }
        public void onOpponentHasReconnected(long playerId) { mHeard.add("back " + playerId); }
        public void onOpponentHasLeftMatch(long playerId) { mHeard.add("left " + playerId); }
        public void onCurrentPlayerHasLostConnection() { mHeard.add("i lost"); }
        public void onCurrentPlayerHasReconnected() { mHeard.add("i back"); }
        public void onCurrentPlayerHasLeftMatch() { mHeard.add("i left"); }
        public void onDidReceiveData(byte[] data) { mHeard.add("data " + new String(data)); }
        public void onMatchCompleted() { mHeard.add("completed"); }
    }
}
