package com.lanravo.util;

import android.support.v4.app.FragmentActivity;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;

import retrofit.LanravoError;

public final class UserUtils {

    private UserUtils() {
    }

    /**
     * Fetches the signed-in user from the server and stores it, e.g. after the balance changed. A
     * failure keeps the stored user.
     */
    public static void updateUser(FragmentActivity aActivity) {
        updateUser(aActivity, null);
    }

    /**
     * The same, then runs aThen on the main thread once the fetched user is stored.
     */
    public static void updateUser(FragmentActivity aActivity, Runnable aThen) {
        LanravoApplicationDelegate.getApiClient().user().getUser(new LanravoCallback<User>(aActivity) {
            @Override
            public void success(User user) {
                LanravoUserPreferences.instance(LanravoApplicationDelegate.getContext()).updateUser(user);
                if (aThen != null) {
                    aThen.run();
                }
            }

            @Override
            public void failure(LanravoError error) {
                ContraUtils.log("UserUtils", "e", "Failed to update the user");
            }
        });
    }
}
