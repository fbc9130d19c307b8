/*
 * Handles two account actions. The withdraw check records a tracking event and then reads the
 * stored user's email-verified flag. Logout runs in two phases against the current HomeActivity.
 * First it tells the React module to cancel sync matchmaking, send the logout event and disconnect
 * chat, and it shows a progress dialog. One second later it clears the database, game preferences
 * and Firebase instance ID, marks every tutorial as seen, and exits.
 */
package com.lanravo;

import android.content.Context;
import android.os.Handler;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LanravoActionManager {

    @Inject
    public LanravoActionManager() {
    }

    /**
     * Tracks the withdraw menu event and tells whether the user may withdraw.
     */
    public boolean canWithdraw(Context context) {
        ContraUtils.log(this.getClass().getSimpleName(), "d", String.format("trackEventForUser: MENU_ACCOUNT_WITHDRAW"));
        // The event is sent before the check, so it is recorded even when withdrawal is then
        // refused.
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_ACCOUNT_WITHDRAW");
        return isUserEmailVerified(context);
    }

    private boolean isUserEmailVerified(Context context) {
        User user = LanravoUserPreferences.instance(context).getUser();
        ContraUtils.log(this.getClass().getSimpleName(), "d", String.format("User: %s", user));
        // The stored user is dereferenced without a null check, so a user must already be saved in
        // the user preferences before this is called.
        return user.isEmailVerified();
    }

    /**
     * Logs the user out and clears the stored user data.
     */
    public void logOut() {
        // Both phases use this instance, so a HomeActivity must be live when logOut is called.
        final HomeActivity homeActivity = HomeActivity.getHomeActivity();

        handleLogoutEvents(homeActivity);

        handleLogoutPrefsAndDB(homeActivity);
    }

    private void handleLogoutEvents(HomeActivity homeActivity) {
        // Matchmaking is cancelled before the logout event is sent and before chat is
        // disconnected.
        LanravoModule.sendUserLogOutCancelSyncMatchmaking();
        ProgressModalDialog.show(homeActivity.getHomeFragmentManager());
        LanravoModule.sendUserLogOutEvent();
        LanravoModule.disconnectChat();
    }

    private void handleLogoutPrefsAndDB(HomeActivity homeActivity) {
        // Clear the data after a short delay
        final Handler handler = new Handler();
        // The no-argument Handler binds to the calling thread's Looper, so the clearing runs on
        // that thread 1000 ms later and not inside logOut.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LanravoDBHelper mDb = LanravoDBHelper.getInstance(homeActivity);
                mDb.clearDB();

                LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(homeActivity);
                LanravoPreferences gPrefs = LanravoPreferences.instance(homeActivity);

                try {
                    // A failure here is only logged, and the rest of the clearing still runs.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (Exception e) {
                    ContraUtils.log(this.getClass().getSimpleName(), "d", "Cannot delete instance ID");
                }

                // Clear game prefs
                gPrefs.clearPrefs();
                // Only the game preferences were cleared. The user preferences keep these flags,
                // set to true, so the tutorials count as seen after logout.
                userPrefs.setSeenFTUE(true);
                userPrefs.setSeenStoreTutorial(true);
                userPrefs.setSeenMainTutorial(true);
                userPrefs.setSeenCashTutorial(true);

                // The progress dialog is shown again right before the app exits.
                ProgressModalDialog.show(homeActivity.getHomeFragmentManager());
                GameUtils.exitLanravo(homeActivity);
            }
        }, 1000);
    }
}
