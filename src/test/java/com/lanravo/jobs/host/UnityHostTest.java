/*
 * Runs a Unity-hosted launch through to a reported score. Game metadata marks the host as Unity,
 * and the SDK is launched from the Unity game activity. A match is then joined from home, and the
 * test checks the messages sent to Unity and that a reported score reaches the server. The order
 * check only looks from the first OnMatchWillBegin onward, so earlier messages to Unity do not
 * affect it.
 */
package com.lanravo.jobs.host;

import android.content.Intent;
import android.os.Bundle;


import com.lanravo.Lanravo;
import com.lanravo.activity.UnityGameActivity;
import com.lanravo.example.Host;
import com.unity3d.player.UnityPlayer;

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
public class UnityHostTest extends MatchPlay {
    @Test
    public void unityGameGetsTheMatchAndReportsItsScore() {
        // The metadata is installed before the launch so the SDK can read it at start-up; the game
        // activity entry is deliberately set to an empty string.
        Bundle unity = new Bundle();
        unity.putString("lanravo_is_unity", "true");
        unity.putString("lanravo_game_activity", "");
        Host.installGameMetaData(unity);
        // A Unity game's own activity launches the SDK from its script.
        Lanravo.launch(Host.launch(UnityGameActivity.class, new Intent(Intent.ACTION_MAIN)));
        untilHome();
        Map<String, Object> match = joinFromHome("101");
        // Messages to Unity are not there at once, so the test waits for the first one before
        // reading the list.
        runUntil(() -> UnityPlayer.getSentMessages().size() > 0);
        UnityGameActivity game = runUntilScreen(UnityGameActivity.class);

        List<String> sent = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.getSentMessages()) {
            sent.add(message.methodName);
            if (message.methodName.equals("OnMatchWillBegin")) {
                // The match info must carry the joined match's id as a quoted string value.
                assertTrue(message.message, message.message.contains("\"" + match.get("id") + "\""));
            }
        }
        // Everything from OnMatchWillBegin to the end must be exactly these two names. For example
        // [X, OnMatchWillBegin, LanravoMatchStarted] passes, but any trailing third message fails.
        // If OnMatchWillBegin is absent, indexOf gives -1 and subList throws.
        assertEquals(List.of("OnMatchWillBegin", "LanravoMatchStarted"), sent.subList(sent.indexOf("OnMatchWillBegin"), sent.size()));

        Lanravo.reportScore(game, new BigDecimal(55));
        // BigDecimal.equals compares scale too, so a server value of 55.0 would not equal new
        // BigDecimal(55), whose scale is 0.
        runUntil(() -> mServer.getLastScore() != null);
        assertEquals(new BigDecimal(55), mServer.getLastScore());
    }
}
