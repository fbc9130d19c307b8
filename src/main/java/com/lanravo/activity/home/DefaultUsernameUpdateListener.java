/*
 * Handles a username change request from the update dialog against the user stored in preferences.
 * A name that matches the stored one, ignoring letter case, never reaches the server and gets an
 * alert instead. Otherwise a progress modal covers the screen while the user API patches the
 * account by id. On success the callback stores the returned user, renames the account in the auth
 * controller and shows a success alert; on failure it shows an alert. The auth controller is
 * fetched in updateUsername and read later in the callback, so it must be set before the request
 * goes out.
 */
package com.lanravo.activity.home;

import android.support.v7.app.AppCompatActivity;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DefaultUsernameUpdateListener implements UpdateUsernameDialog.UsernameUpdateListener {

    private final AppCompatActivity mActivity;
    private boolean canUpdateUsername;
    private AccountAuthController authController;

    public DefaultUsernameUpdateListener(AppCompatActivity activity){
        mActivity = activity;
    }

    @Override
    public void updateUsername(String newUsername) {
        // Kept in a field because the success callback reads it after this method has returned.
        authController = AccountAuthController.getInstance(mActivity);
        final String oldUsername;
        final String id;
        final UserApi.UserPatch userPatch = new UserApi.UserPatch();
        final LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(mActivity);
        final User lanravoUser = lanravoUserPreferences.getUser();
        // Throws NullPointerException if preferences hold no user, and the lowercase compare below
        // likewise needs a non-null username.
        oldUsername = lanravoUser.getUsername();
        userPatch.username = newUsername;
        id = lanravoUser.getId();
        
        /*
        Only send the patch call if the current username (ignoring case) differs from the new one.
         */

        String lowerCaseUsername = newUsername.toLowerCase();
        // Example: stored "Alex" and new "alex" both lower to "alex", so no request is sent and
        // the alert below is shown.
        if (!lowerCaseUsername.equals(oldUsername.toLowerCase())) {
            patchUpdatedUser(newUsername, userPatch, oldUsername, id);
        } else {
            GeneralAlertDialog alertDialog = GeneralAlertDialog.newInstance(mActivity.getString(R.string.skz_username_already_exists));
            GeneralAlertDialog.setShowCancelButton(false);
            GeneralAlertDialog.setShowOkButton(true);
            alertDialog.show(mActivity.getSupportFragmentManager());
        }
    }

    private void patchUpdatedUser(String newUsername, UserApi.UserPatch userPatch, final String oldUsername, String id) {
        // Shown before the request, and each callback dismisses it first, so it is removed
        // whatever the outcome.
        ProgressModalDialog.show(mActivity.getSupportFragmentManager());
        LanravoApplicationDelegate.getApiClient()
                .user()
                .updateUser(id, userPatch, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        ProgressModalDialog.dismiss(mActivity.getSupportFragmentManager());

                        LanravoModule.disconnectChat();
                        HomeActivity.emitRCTDeviceEvent("UpdateUserSummary");

                        final LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(mActivity);
                        // Stores the user the server returned, not the local patch.
                        lanravoUserPreferences.updateUser(user);
                        // Uses oldUsername captured before the request, since the stored user was
                        // just replaced.
                        authController.updateUserName(oldUsername, newUsername);
                        GeneralAlertDialog alertDialog = GeneralAlertDialog.newInstance(R.string.skz_username_update_successful, false, true);
                        alertDialog.show(mActivity.getSupportFragmentManager());
                        canUpdateUsername = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressModalDialog.dismiss(mActivity.getSupportFragmentManager());
                        GeneralAlertDialog alertDialog = GeneralAlertDialog.newInstance(mActivity.getString(R.string.skz_username_already_exists));
                        GeneralAlertDialog.setShowCancelButton(false);
                        GeneralAlertDialog.setShowOkButton(true);
                        alertDialog.show(mActivity.getSupportFragmentManager());
                    }
                });
    }
}
