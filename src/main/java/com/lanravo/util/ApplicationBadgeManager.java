/*
 * Holds an app-wide badge count in a static field and shows it on the launcher icon through
 * ShortcutBadger. When the count is set explicitly, it is also reported to the server for the
 * stored user.
 */
package com.lanravo.util;

import android.content.Context;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
    Keeps track of the application badge count locally and reports it to the server.
*/

public class ApplicationBadgeManager {

    /**
     * Shared by all callers; hideAppBadgeCount does not reset it, so after hiding a count of 3,
     * incrementBadge shows 4.
     */
    private static int badgeCount = 0;

    public static void incrementBadge(Context context) {
        // Increments change only the local badge; the server is updated only by setAppBadgeCount.
        badgeCount++;
        ShortcutBadger.applyCount(context, badgeCount);
    }

    public static void setAppBadgeCount(Context context, int count) {
        updateBadgeCount(context, count);
        badgeCount = count;
        ShortcutBadger.applyCount(context, badgeCount);
    }

    public static void updateBadgeCount(Context context, int badgeCount) {
        UserApi.NotificationCountPatch countPatch = new UserApi.NotificationCountPatch();
        countPatch.count = badgeCount;

        LanravoUserPreferences prefs = LanravoUserPreferences.instance(context);
        // Without preferences, a stored user or a user API, the report is silently skipped; the
        // request is asynchronous and its result is only logged.
        if (prefs == null) { return; }
        User user = prefs.getUser();
        if (user == null) { return; }
        String userId = user.getId();

        UserApi userApi = LanravoApplicationDelegate.getApiClient().user();
        if (userApi == null) { return; }
        userApi.updateNotificationCount(userId, countPatch, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                ContraUtils.log(this.getClass().getSimpleName(), "d", "Notification count update success");
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(this.getClass().getSimpleName(), "e", "Notification count update failed");
            }
        });
    }

    public static void hideAppBadgeCount(Context context) {
        ShortcutBadger.removeCount(context);
    }
}
