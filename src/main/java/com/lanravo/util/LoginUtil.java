/*
 * Drives the sign-in flow. login posts the credentials, and its success fetches the user. The user
 * callback then resets local data, stores the user and loads settings before calling the caller's
 * onFinish. One shared instance holds the API clients and preference objects, while its activity
 * and progress dialog follow whichever host last called getInstance, so toasts and dialogs go to
 * that host. Static helpers build an error dialog and open the home screen, and
 * checkDeferredFriendTournament asks the server for a pending match before running its callback.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * used to control user login
 */
public class LoginUtil {

    /**
     * Rebuilt by getInstance whenever the host activity changes, because an Android dialog is
     * created against one activity.
     */
    private ProgressDialog progress;
    /**
     * The host used for toasts, tutorials and the login-time database clear; pending callbacks
     * read this field when they fire, so they use whichever host is current then.
     */
    private Activity activity;
    /**
     * Created once by the first getInstance call. The API clients and preference objects captured
     * then are reused by every later call; the activity is replaced by each later hostActivity.
     */
    private static LoginUtil mInstance = null;
    private ApiClient apiClient;
    private UserApi userApi;
    private LanravoApi lanravoApi;
    private LanravoUserPreferences mPrefs;
    private LanravoPreferences prefGlobal;

    /**
     * Reads the API client from the application delegate, so the delegate must already hold it
     * when the first host asks for the instance.
     */
    private LoginUtil(Activity hostActivity) {
        activity = hostActivity;
        apiClient = LanravoApplicationDelegate.getApiClient();
        userApi = apiClient.user();
        lanravoApi = apiClient.api();

        progress = new ProgressDialog(activity);
        mPrefs = LanravoUserPreferences.instance(activity);
        prefGlobal = LanravoPreferences.instance(activity);
    }

    /**
     * Compares hosts by reference. Passing the same activity again keeps the existing dialog,
     * while a different activity gets a fresh ProgressDialog built on it.
     */
    public static LoginUtil getInstance(Activity hostActivity) {
        if (mInstance == null) {
            mInstance = new LoginUtil(hostActivity);
        } else if (mInstance.activity != hostActivity) {
            mInstance.activity = hostActivity;
            mInstance.progress = new ProgressDialog(hostActivity);
        }
        return mInstance;
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show(). The single OK button
     * only dismisses it.
     */
    public static AlertDialog getAlertDialog(Activity hostActivity, String message) {
        AlertDialog dialog = new AlertDialog.Builder(hostActivity)
                .setTitle("Error")
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        return dialog;
    }

    /**
     * Logs in with the given credentials, then loads the user through mUserCallback. onFailed runs
     * on any failure of the login, user fetch or settings request. onFinish runs once
     * settings arrive, and mustLaunch decides whether those settings are stored.
     */
    public void login(final String userName, final String password, final Runnable onFinish, final Runnable onFailed, final boolean mustLaunch) {
        // Configures the dialog for the current host; the failure paths in mUserCallback dismiss
        // it.
        progress.setMessage("Login in...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // LanravoCallback takes a FragmentActivity; any other host passes null.
        FragmentActivity usedActivity = null;

        if (activity instanceof FragmentActivity) {
            usedActivity = (FragmentActivity) activity;
        }

        // On success the user fetch is chained, so onFinish can run only after the login, user and
        // settings requests have all succeeded.
        apiClient.login(userName, password, new LanravoCallback(usedActivity, false, false) {

            @Override
            public void success(Object o) {
                // a different user logged in, so drop the stored data
                if (mPrefs.getUsername() != null && !mPrefs.getUsername().equals(userName)) {
                    // A null stored username, as on a first login, skips this clear, and so does a
                    // matching name. Example: stored name A with new name B clears the database,
                    // while stored B with new B does not.
                    LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(activity);
                    lanravoDBHelper.clearDBOnExists();
                }
                // mustLaunch, onFinish and onFailed pass unchanged into the user callback, which
                // finishes the flow.
                userApi.getUser(mUserCallback(activity, onFinish, onFailed, mustLaunch));
            }

            @Override
            public void failure(LanravoError error) {
                // onFailed runs first, before the error message is inspected or any toast is
                // shown.
                onFailed.run();
                // Only a message of exactly "400 Bad Request" is treated as wrong credentials; any
                // other message is logged and shown as a service error.
                if (error.getMessage().equals("400 Bad Request")) {
                    Toast.makeText(activity, "Please enter the correct user name/password", Toast.LENGTH_LONG).show();
                } else {
                    ContraUtils.log("LoginUtils", "e", error.getMessage());
                    Toast.makeText(activity, "Error: service unavailable", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the callback used after a successful login. The context argument serves database and
     * preference access, while tracking, toasts and tutorial changes go through the activity
     * field.
     */
    public Callback<User> mUserCallback(final Context context, final Runnable onFinish, final Runnable onFailed, final boolean mustLaunch) {
        return new Callback<User>() {
            @Override
            public void success(User user, Response response) {

                // Tracking is set up with the fetched user's id before any local data is cleared.
                TrackManager.initTracker(activity.getApplicationContext());
                TrackManager.sendIdentityLinkEvent(user.getId());

                LanravoPreferences.instance(context).setShouldForceSaveAccount(false);

                // The check-in runs alongside the steps below and is not awaited. Its failure is
                // reported, but the login goes on, so the caller gets only onFinish or onFailed.
                userApi.userCheckin(user.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(null) {
                    @Override
                    public void success(Response r) {
                        ContraUtils.log(this.getClass().getSimpleName(), "i", "getUserCheckin success");
                    }

                    @Override
                    public void failure(LanravoError error) {
                        // Dismisses the shared dialog even while the settings request below may
                        // still be running.
                        progress.dismiss();
                        ContraUtils.log("LoginUtils", "e", error.getMessage());
                        Toast.makeText(activity, "Error: service unavailable", Toast.LENGTH_SHORT).show();
                    }
                });

                // Unlike login(), this clears the database for any user whenever the lanravo.db
                // file exists.
                if (checkDatabase(context)) {
                    LanravoDBHelper mDb = LanravoDBHelper.getInstance(context);
                    mDb.clearDB();
                }
                // Runs before the settings request starts, so settings stored from that response
                // come after this clear.
                LanravoPreferences.instance(context).clearPrefsExceptGrantInfo();

                // Marks tutorials done in the React module for this login, alongside the first-run
                // flags set just below.
                LanravoModule.disableTutorialsForLogin(activity);

                // login() compares the next sign-in's name against the username stored here.
                mPrefs.updateUser(user);
                mPrefs.setFirstLaunch(false);
                mPrefs.setHasSeenFTUE(true);

                // onFinish waits on this request, not on the check-in, so the flow ends when
                // settings arrive.
                lanravoApi.getSettings(new Callback<SettingCell[]>() {
                    @Override
                    public void success(SettingCell[] settingCells, Response response) {

                        // With mustLaunch false the settings are fetched but not stored, and
                        // onFinish still runs.
                        if (mustLaunch) {
                            prefGlobal.updateSettings(settingCells);
                        }

                        onFinish.run();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Same handling as a failed user fetch: dismiss, log, toast, then
                        // onFailed.
                        progress.dismiss();
                        ContraUtils.log("LoginUtils", "e", error.getMessage());
                        Toast.makeText(activity, "Error: service unavailable", Toast.LENGTH_SHORT).show();
                        onFailed.run();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // Here onFailed runs after the toast, the reverse of the order in login's failure
                // handler.
                progress.dismiss();
                ContraUtils.log("LoginUtils", "e", error.getMessage());
                Toast.makeText(activity, "Error: service unavailable", Toast.LENGTH_SHORT).show();
                onFailed.run();
            }
        };
    }

    /**
     * True when the lanravo.db file is present in the app's database directory.
     */
    private boolean checkDatabase(Context context) {
        // getDatabasePath only builds the path; exists() decides whether the file is there.
        File dbFile = context.getDatabasePath("lanravo.db");
        return dbFile.exists();
    }

    /**
     * Sets the three first-run flags and opens HomeActivity with USER_DID_LOGIN set; LAUNCH_SSO is
     * added only when shouldWelcome is true.
     */
    public static void launchHomeAfterSignInNoFtue(Activity hostActivity, boolean shouldFinish, boolean shouldClearTop, boolean shouldWelcome) {

        // Elect to skip FTUE
        LanravoUserPreferences.instance(hostActivity).setSeenMainTutorial(true);
        LanravoUserPreferences.instance(hostActivity).setFirstLaunch(false);
        LanravoUserPreferences.instance(hostActivity).setHasSeenFTUE(true);

        Intent intent = new Intent(hostActivity, HomeActivity.class);
        intent.putExtra("USER_DID_LOGIN", true);
        if (shouldWelcome) {
            intent.putExtra("LAUNCH_SSO", true);
        }
        // The host is finished only when it is a WelcomeActivity or HomeActivity and shouldFinish
        // is true. Other hosts stay on the stack whatever shouldFinish says.
        if ((hostActivity instanceof WelcomeActivity || hostActivity instanceof HomeActivity) && shouldFinish) {
            hostActivity.finish();
        }

        if (shouldClearTop) {
            // ensure there are no dangling activities on the stack
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Still launched from the host after finish(), which on Android only marks the activity to
        // close once control returns.
        hostActivity.startActivity(intent);
    }

    /**
     * On an existing install the runnable runs at once; otherwise it runs after the server answers
     * or fails. A null preferences manager is handled like a fresh install and goes to the server.
     */
    public void checkDeferredFriendTournament(final Runnable runnable) {
        PreferencesManager.LanravoManager preferencesManager = LanravoApplicationDelegate.getLanravoPreferencesManager();
        if ( preferencesManager != null && !preferencesManager.isFreshInstall() ) {
            runnable.run();
            return;
        }

        ContraUtils.log(this.getClass().getSimpleName(), "d", "Checking for deferred friend tournament");
        userApi.getUserDeferredFriendTournament(new Callback<UserApi.DeferredTournamentResponse>() {
            @Override
            public void success(UserApi.DeferredTournamentResponse tournament, Response response) {
                // Both match_code and match_id must be present; if either is missing, only the
                // runnable runs.
                if (tournament.match_code != null && tournament.match_id != null)    {
                    // The deep link is built from the match values and processed before the
                    // runnable runs.
                    Intent intent = LanravoApplicationDelegate.getDeepLinkUtil().getDirectIntent(null, tournament.match_id, tournament.match_code, 1);
                    LanravoApplicationDelegate.getDeepLinkUtil().processDeepLinkIntent(intent);
                }

                runnable.run();
            }

            @Override
            public void failure(RetrofitError error) {
                runnable.run();
            }
        });
    }
}
