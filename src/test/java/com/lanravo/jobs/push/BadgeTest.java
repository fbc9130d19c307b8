package com.lanravo.jobs.push;

import android.app.Application;

import com.lanravo.SdkTest;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ApplicationBadgeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BadgeTest extends SdkTest {
    @Test
    public void theBadgeCountGoesToTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        launchUntil(HomeActivity.class);
        String userId = LanravoUserPreferences.instance(app).getUser().getId();
        assertTrue(runUntil(() -> mServer.getNotificationCount(userId) != null));

        ApplicationBadgeManager.setAppBadgeCount(app, 4);
        assertTrue(runUntil(() -> Integer.valueOf(4).equals(mServer.getNotificationCount(userId))));
    }
}
