/*
 * Shows a full-screen sign-in dialog that logs the user in and then moves them to the home screen.
 * Tapping sign in calls the login API. On success it waits for the deferred friend-tournament
 * check, clears local data if a different user signs in, and fetches the user. The user callback
 * stores the user, records a check-in, marks the tutorial and FTUE as done, stores the account
 * with the typed password and starts HomeActivity. When the view is destroyed, a listener can send
 * the user back to the FTUE flow, depending on the state passed to newInstance.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SignInErrorDialog;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LoginUtil;
import com.squareup.picasso.Picasso;

import retrofit.LanravoError;
import retrofit.client.Response;

public class SignInFragment extends OverlayDialogFragment {

    /**
     * Event name sent to the home activity after a login succeeds, so that it drops any cached
     * user data.
     */
    public static final String CLEAR_USER_CACHE = "ClearUserCache";

    private static final String TAG =  SignInFragment.class.getSimpleName();
    /**
     * Bundle key that newInstance uses to store the FTUE state name and that onCreate reads back
     * into prevState.
     */
    private static final String FTUEStateKey = SignInFragment.class.getClass().getSimpleName() + ".FTUEState";
    /**
     * Callback fired from onDestroyView when the dialog was opened from a qualifying FTUE state.
     */
    public interface OnViewDestroyListener{
        void onViewDestroyListener();
    }
    /**
     * Set through setListener and cleared on a successful login, so closing the dialog after
     * signing in does not send the user back to the FTUE.
     */
    OnViewDestroyListener handleSignInScreenBackListener = null;

    /**
     * Obtained in onCreate. The user callback uses it to create the stored account or update its
     * password.
     */
    private AccountAuthController mAccountController;

    EditText mUsername, mPassword;
    UserApi mUserApi;
    LoginUtil mLoginUtil;
    LanravoUserPreferences mPrefs;
    private ApiClient mApi;
    /**
     * Stays null when the fragment is built by show() or without the state argument, and
     * onDestroyView then never fires the listener.
     */
    private String prevState = null;

    /**
     * Builds the dialog with no arguments, so prevState stays null. A null manager makes this a
     * no-op.
     */
    public static void show(FragmentManager aMgr) {
        if (aMgr != null) {
            SignInFragment dialog = new SignInFragment();
            dialog.show(aMgr, TAG);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These dependencies are fetched in onAttach because onCreateView and the login callbacks
        // use them later.
        mPrefs = LanravoUserPreferences.instance(activity);
        mApi = LanravoApplicationDelegate.getApiClient();
        mUserApi = mApi.user();
        mLoginUtil = LoginUtil.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountController = AccountAuthController.getInstance(getActivity());

        //get Bundle parameters
        Bundle args = getArguments();
        if(args != null && args.getString(FTUEStateKey) != null){
            prevState = args.getString(FTUEStateKey);
        }
    }

    /**
     * Stores the state's constant name in the bundle, for example SHOWING_SLIDES becomes
     * "SHOWING_SLIDES". A state not listed in the switch leaves the bundle empty, so prevState
     * stays null.
     */
    public static SignInFragment newInstance(FTUEFragment.FTUEState state){
        Bundle bundle = new Bundle();
        switch(state){
            case INITIALIZED:
                bundle.putString(FTUEStateKey, "INITIALIZED");
                break;
            case SHOWING_SLIDES:
                bundle.putString(FTUEStateKey, "SHOWING_SLIDES");
                break;
            case SHOWING_VIDEO:
                bundle.putString(FTUEStateKey, "SHOWING_VIDEO");
                break;
            case EDITING_AVATAR:
                bundle.putString(FTUEStateKey, "EDITING_AVATAR");
                break;
            case SIGN_IN_EXISTING:
                bundle.putString(FTUEStateKey, "SIGN_IN_EXISTING");
                break;
        }

        SignInFragment frag  = new SignInFragment();
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);

        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();


        setFullscreen(true);

        View result = aInflater.inflate(R.layout.fragment_sign_in, aContainer, false);
        ImageView bg = byId(result, R.id.skz_sign_in_bg);
        Picasso.get().load(R.drawable.bg_app).fit().into(bg);
        mUsername = byId(result, R.id.UserNameField);
        mPassword = byId(result, R.id.sign_in_password);
        final Button mSignIn = byId(result, R.id.sign_in);

        final TextView mForgotPassword = byId(result, R.id.sign_in_forgot_password);
        // ORs the underline flag into the existing paint flags, so the other flags are kept and
        // the link text is underlined.
        mForgotPassword.getPaint().setFlags(mForgotPassword.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Captured so the anonymous callbacks below can reach this fragment's fields.
        final SignInFragment fragment = this;

        mSignIn.setOnClickListener(aView -> {
            final String username = mUsername.getText().toString();
            final String password = mPassword.getText().toString();

            // The button stays disabled while the request runs. Only the failure path enables it
            // again.
            mSignIn.setEnabled(false); //prevent double click from API
            mApi.login(username, password, new LanravoCallback(activity,
                    false, false) {
                @Override
                public void success(Object found) {
                    // The user is fetched only once the deferred check runs this Runnable, so that
                    // check always finishes before navigation.
                    fragment.mLoginUtil.checkDeferredFriendTournament(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity homeActivity = HomeActivity.getHomeActivity();
                            // The clear-cache event is sent only when a home activity instance
                            // exists.
                            if (homeActivity != null) {
                                HomeActivity.emitRCTDeviceEvent(CLEAR_USER_CACHE);
                            }
                            // Prevents onDestroyView from routing back to the FTUE once the login
                            // has succeeded.
                            fragment.handleSignInScreenBackListener = null;
                            // Clears the local database when the stored user's username differs
                            // from the typed one (String.equals, so the match is case-sensitive).
                            // Signing in again as the same user keeps the data.
                            if (fragment.mPrefs.getUser() != null && !fragment.mPrefs.getUser().getUsername().equals(username)) {
                                LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(activity);
                                lanravoDBHelper.clearDBOnExists();
                            }
                            fragment.mUserApi.getUser(fragment.mUserCallback(activity));
                        }
                    });
                }
                @Override
                public void failure(LanravoError error) {
                    SignInErrorDialog signInErrorDialog = SignInErrorDialog.newInstance();
                    signInErrorDialog.show(fragmentManager, "sign_in_error_dialog");
                    // Re-enables the button so the user can retry after dismissing the error
                    // dialog.
                    mSignIn.setEnabled(true);
                }
            });
        });

        mForgotPassword.setOnClickListener(v -> {
            ForgotLoginDialog forgotLoginDialog = ForgotLoginDialog.newInstance();
            forgotLoginDialog.show(fragmentManager, "forgot_login_dialog");
        });


        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open when the form appears. The user callback hides it again before
        // leaving.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        return result;
    }

    /**
     * Builds the callback that handles the fetched user after sign in.
     */
    final LanravoCallback<User> mUserCallback(final FragmentActivity activity) {
        // The fragment manager is captured now so the failure path can show its dialog from inside
        // the callback.
        final FragmentManager fragmentManager = getFragmentManager();

        return new LanravoCallback<User>(activity, false, false) {
            @Override
            public void success(User user) {
                // Clears the force-save-account flag, because the account is stored further down
                // in this method.
                LanravoPreferences.instance(SignInFragment.this.getContext()).setShouldForceSaveAccount(false);
                mPrefs.updateUser(user);
                // The check-in result is only logged. It does not hold up the rest of this method
                // or the navigation.
                mUserApi.userCheckin(user.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(activity) {
                    @Override
                    public void success(Response response) {
                        ContraUtils.log(getClass().getSimpleName(), "i", "getUserCheckin success");
                    }

                    @Override
                    public void failure(LanravoError error) {
                        ContraUtils.log(getClass().getSimpleName(), "e", "getUserCheckin failure");
                    }
                });

                // A signed-in user does not need the MainTutorial screen
                LanravoUserPreferences.instance(activity).setSeenMainTutorial(true);

                //Turn off FTUE
                LanravoUserPreferences.instance(activity).setFirstLaunch(false);
                // Together with the two calls above, this means a signed-in user is never shown
                // the tutorial or the FTUE again.
                LanravoUserPreferences.instance(activity).setHasSeenFTUE(true);

                // With a null activity none of the following runs, so the keyboard, the account
                // store and the navigation are all skipped.
                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra("USER_DID_LOGIN", true);

                    // Reads the password field when the user fetch returns, so the field must
                    // still hold the typed password at that point.
                    String userPassword = mPassword.getText().toString();

                    // If an account with this username already exists, only its password is
                    // updated. Otherwise a new account is built from the fetched user.
                    if (mAccountController.isAccountValid(user.getUsername())) {
                        ContraUtils.log("Account", "i", "Account exists on sign in, update password");

                        mAccountController.updateAccountPassword(user.getUsername(), userPassword);
                    } else {
                        ContraUtils.log("Account", "i", "Account does not exist on sign in, create");

                        mAccountController.addAccount(user, userPassword);
                    }

                    // Only these two host activities are finished. Any other host stays under the
                    // new HomeActivity.
                    if (activity instanceof WelcomeActivity || activity instanceof HomeActivity) {
                        activity.finish();
                    }

                    activity.startActivity(intent);
                }
            }
            @Override
            public void failure(LanravoError error) {
                // The login itself succeeded but fetching the user failed. A generic friendly
                // error is shown.
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(
                        R.string.skz_friendly_error_msg, false, true);
                dialog.show(fragmentManager);
            }
        };
    }

    /**
     * This listener triggers when the Sign In dialog's view is destroyed
     */
    public void setListener(OnViewDestroyListener listener) {
        this.handleSignInScreenBackListener = listener;
    }

    @Override
    public void onDestroyView() {
        // Only return to FTUE if we've come from that state
        if(prevState != null && !prevState.equals("SHOWING_VIDEO") && !prevState.equals("EDITING_AVATAR")){
            if (handleSignInScreenBackListener != null) {
                handleSignInScreenBackListener.onViewDestroyListener();
            }
        }
        super.onDestroyView();
    }
}
