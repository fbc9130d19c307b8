/*
 * Adds publisher metadata during a match in three ways and checks the analytics events that
 * result. A map of twelve string pairs plus a non-string value and a non-string key gives one
 * event carrying ten of those pairs. A sorted map gives no event. A Unity JSON string gives one
 * event with its values as strings, and the tournament flag appears as YES or NO.
 */
package com.lanravo.jobs.match;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.lanravo.Lanravo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MatchMetadataTest extends MatchFlow {
    @Test
    public void onlyTenStringPairsOfMetadataReachTheTracker() throws Exception {
        launchToHome();
        join(createMatch("102"));

        HashMap<Object, Object> metadata = new HashMap<>();
        // These are twelve pairs, level0 to level11, two more than are kept. The test checks only
        // how many survive, not which ones.
        for (int i = 0; i < 12; i++) {
            metadata.put("level" + i, "v" + i);
        }
        // An integer value and an integer key; neither may appear in the event.
        metadata.put("lives", 3);
        metadata.put(7, "seven");
        Lanravo.addMetadataForMatchInProgress(metadata, false);
        // A TreeMap; the event count of two below shows this call recorded no event.
        Lanravo.addMetadataForMatchInProgress(new TreeMap<>(Map.of("sorted", "map")), false);
        Lanravo.addMetadataForUnityMatchInProgress("{\"stage\":\"boss\",\"coins\":40}", true);

        // The analytics stand-in's manager for this server, which is no known environment (app id "").
        List<AnalyticsEvent> events = MobileAnalyticsManager.getInstance("").getEventClient().getRecordedEvents().stream()
                .filter(e -> e.getEventType().equals(Lanravo.SKZ_PUBLISHER_ANALYTICS_EVENT)).collect(Collectors.toList());
        assertEquals(2, events.size());
        // Counts the attribute keys that start with level: 12 are offered and 10 must remain.
        long levels = events.get(0).getAllAttributes().keySet().stream().filter(k -> k.startsWith("level")).count();
        assertEquals(10, levels);
        assertNull(events.get(0).getAttribute("lives"));
        assertNull(events.get(0).getAttribute("7"));
        assertEquals("NO", events.get(0).getAttribute("shouldAttachTournamentInfo"));
        assertEquals("boss", events.get(1).getAttribute("stage"));
        // The JSON number 40 arrives as the string "40".
        assertEquals("40", events.get(1).getAttribute("coins"));
        assertEquals("YES", events.get(1).getAttribute("shouldAttachTournamentInfo"));
    }
}
