/*
 * Checks both forms of abortMatch: one passing the game activity alone, and one also passing an
 * explicit match id. Each must yield an intentional aborted score report for its own match. The
 * first abort has to return home before the second match is joined.
 */
package com.lanravo.jobs.match;

import com.lanravo.Lanravo;
import com.lanravo.activity.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AbortMatchTest extends MatchFlow {
    @Test
    public void bothFormsReportAnAbort() {
        launchToHome();
        Lanravo.abortMatch(join(createMatch("102")));
        // join replaces mMatch, so the first match's id is saved here before the second join.
        String first = (String) mMatch.get("id");
        // Waiting for the first report before the second join keeps the reports list in join
        // order.
        runUntil(() -> mServer.getScoreSubmissions().size() == 1);
        runUntilScreen(HomeActivity.class);
        Lanravo.abortMatch(join(createMatch("102")), (String) mMatch.get("id"));
        runUntil(() -> mServer.getScoreSubmissions().size() == 2);

        List<Map<String, Object>> reports = mServer.getScoreSubmissions();
        assertEquals(first, reports.get(0).get("match_id"));
        assertEquals(mMatch.get("id"), reports.get(1).get("match_id"));
        // Every report, whichever form produced it, must be an intentional abort.
        for (Map<String, Object> report : reports) {
            assertEquals("ABORTED", report.get("state"));
            assertEquals("INTENTIONAL", report.get("abort_state"));
        }
    }
}
