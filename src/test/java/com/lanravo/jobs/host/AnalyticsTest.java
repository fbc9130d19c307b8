package com.lanravo.jobs.host;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.kochava.base.Tracker;
import com.lanravo.Lanravo;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.tracking.LanravoIdentityProvider;
import com.lanravo.tracking.TrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends MatchPlay {
    @Test
    public void theSessionIsRecordedAndTheTrackerSkipsEventsOffProduction() {
        // Before anyone has signed in, the analytics credentials have no identity to fetch.
        assertNull(new LanravoIdentityProvider(RuntimeEnvironment.getApplication(), null, "us-east-1:0", Regions.US_EAST_1).getIdentityId());
        joinMatch("101");
        runUntil(() -> Host.top() instanceof ExampleGameActivity && Lanravo.isMatchInProgress());
        // The backend stand-in is no production server: the analytics app id is the custom one ("").
        MobileAnalyticsManager analytics = MobileAnalyticsManager.getInstance("");
        assertTrue(analytics.getSessionClient().getSessionsStarted() > 0);

        // The tracker is configured only against the production server: here links and events are skipped.
        reactContext().callNativeMethod("SKZReactUserManager", "trackEvent", "deposit", "{}");
        assertTrue(TrackManager.getSkippedLinks() > 0);
        assertEquals(Integer.valueOf(1), TrackManager.getSkippedEvents());
        assertTrue(Tracker.getEvents().isEmpty());
    }
}
