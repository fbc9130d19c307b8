package com.lanravo.jobs.match;

import android.content.Intent;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AbortSentinelFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AbortAfterDeathTest extends MatchFlow {
    @Test
    public void aMatchWhoseProcessDiedIsAbortedAtTheNextLaunch() {
        launchToHome();
        join(createMatch("102"));
        // The game is in front: the process lifecycle (which nothing drives under Robolectric)
        // resumes the observer, which marks the match.
        AbortObserver.getInstance().onResume();

        // The process dies: the marker and the stored pending match stay, the memory is lost.
        LanravoContext.clearCurrentMatch();
        Host.launch(ExampleGameActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        runUntil(() -> !mServer.getScoreSubmissions().isEmpty());

        Map<String, Object> report = mServer.getScoreSubmissions().get(0);
        assertEquals(mMatch.get("id"), report.get("match_id"));
        assertEquals("ABORTED", report.get("state"));
        assertEquals("UNINTENTIONAL", report.get("abort_state"));
        assertFalse(AbortSentinelFile.exists(RuntimeEnvironment.getApplication(), AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT));
        runUntilScreen(HomeActivity.class);
    }
}
