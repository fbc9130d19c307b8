/*
 * Overlay dialog where the user signs in to another account with a username and password. onAttach
 * caches the user preferences, API client parts and current user, and onCreate gets the
 * AccountAuthController. Login shows a progress modal and passes the credentials to LoginUtil. On
 * success it ends the previous session through LanravoModule calls, schedules a delayed launch of
 * home, adds the new user and password to the auth controller, and refreshes the ad unit settings.
 * On failure it dismisses the modal and shows an error toast and alert. Cancel either dismisses
 * the dialog or exits the app, depending on setExitOnCancel.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;

import java.io.File;

import retrofit.LanravoError;

public class SwitchAccounts extends OverlayDialogFragment {
    private UserApi userApi;
    private LanravoUserPreferences prefs;
    private EditText username;
    private EditText password;
    private User mCurrentUser;
    private AccountAuthController mAccountAuthController;
    private LanravoApi lanravoApi;
    private ApiClient apiClient;
    /**
     * Defaults to false, so cancel only dismisses unless a caller opts in.
     */
    private boolean exitOnCancel = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        prefs = LanravoUserPreferences.instance(activity);
        apiClient = LanravoApplicationDelegate.getApiClient();
        userApi = apiClient.user();
        lanravoApi = apiClient.api();
        // Captured at attach time; the login flow reads the user again from prefs after sign-in
        // rather than using this value.
        mCurrentUser = prefs.getUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountAuthController = AccountAuthController.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View aView;
        // Read when the view is created, before any login. The delayed step reapplies "landscape"
        // after sign-in only if this was true.
        final boolean isGameLandscape = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();

        super.onCreateView(inflater, container, savedInstanceState);
        aView = inflater.inflate(R.layout.fragment_switch_accounts, container, false);

        this.username = (EditText) byId(aView, R.id.user_login);
        this.password = (EditText) byId(aView, R.id.Password);

        final Button login = (Button) byId(aView, R.id.login_button);
        final Button cancel = (Button) byId(aView, R.id.cancel);

        // Captured at view creation; the failure runnable uses it to show the error alert.
        final FragmentManager fragmentManager = getFragmentManager();

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View aView) {
                // This local name hides the field; the EditText contents are read when the button
                // is tapped. The password is final because the success runnable passes it to
                // addAccount.
                String username = SwitchAccounts.this.username.getText().toString();
                final String password = SwitchAccounts.this.password.getText().toString();
                final FragmentActivity activity = SwitchAccounts.this.getActivity();

                // The modal is dismissed explicitly only in the failure runnable below.
                ProgressModalDialog.show(SwitchAccounts.this.getFragmentManager());
                final LoginUtil util = LoginUtil.getInstance(SwitchAccounts.this.getActivity());
                util.login(username, password, new Runnable() {
                    @Override
                    public void run() {
                        // These calls end the previous session's events, chat and matchmaking
                        // before the new session's home screen is scheduled.
                        LanravoModule.sendUserLogOutEvent();
                        LanravoModule.disconnectChat();
                        LanravoModule.sendUserLogOutCancelSyncMatchmaking();

                        final Handler pauseHandler = new Handler();
                        pauseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isGameLandscape) {
                                    LanravoPreferences.instance(activity).setGamePresentationOrientation("landscape");
                                }
                                LoginUtil.launchHomeAfterSignInNoFtue(activity, true, true, false);
                            }
                        }, 300);

                        // Read after login, so this is the newly signed-in user, not mCurrentUser.
                        User current = SwitchAccounts.this.prefs.getUser();

                        SwitchAccounts.this.mAccountAuthController.addAccount(current, password);

                        // Refreshes the ad unit settings for the new session; a failure is only
                        // logged.
                        SwitchAccounts.this.lanravoApi.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(SwitchAccounts.this.getActivity()) {
                            @Override
                            public void success(MoPubAdUnits[] mopubunits) {
                                LanravoPreferences.instance(SwitchAccounts.this.getContext()).updateMopubAdUnits(mopubunits);
                            }

                            @Override
                            public void failure(LanravoError error) {
                                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting MoPub Settings");
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Game Settings");
                        // Failure path: closes the progress modal first, then shows the toast and
                        // alert.
                        ProgressModalDialog.dismiss(SwitchAccounts.this.getFragmentManager());
                        SwitchAccounts.this.placeholderToast("Failed to retrieve user data!");

                        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true);
                        dialog.show(fragmentManager);
                    }
                }, true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Set through setExitOnCancel. When true, cancel leaves Lanravo entirely instead of
                // returning to the previous screen.
                if(SwitchAccounts.this.exitOnCancel){
                    GameUtils.exitLanravo(SwitchAccounts.this.getActivity());
                }
                else {
                    dismiss();
                }
            }
        });
        // On matching devices the dialog is moved up by a quarter of the screen height. For
        // example, a 1920-pixel-tall display gives y = -480.
        if(Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) { // if the device is a samsung
            final DisplayMetrics displayMetrics = new DisplayMetrics(); // get the size of the phone screen
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int height = displayMetrics.heightPixels; // grab the height proportions of the screen
            final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.y = -height / 4; // set the dialog box position on the y axis
            getDialog().getWindow().setAttributes(params);
        }
        return aView;
    }

    /**
     * Read when cancel is tapped, so it can be set at any time before that tap.
     */
    public void setExitOnCancel(boolean exitOnCancel) {
        this.exitOnCancel = exitOnCancel;
    }

    /**
     * Returns whether a database file named "lanravo.db" exists in the app's database directory.
     */
    private boolean checkDatabase(FragmentActivity activity) {
        File database = activity.getApplicationContext().getDatabasePath("lanravo.db");
        if (database.exists()) {
            return true;
        } else {
            return  false;
        }
    }

}
