/*
 * Runs the launch screen that decides where a starting user goes: a startup-error dialog, the
 * welcome or sign-in screens, an account picker, or an automatic sign-in that opens home. onCreate
 * first builds and injects the Dagger subcomponent. It then takes one of two paths: it shows the
 * startup errors, or it sets up the event bus, preferences, the stored user and audio, waits for
 * the storage-permission request if one is needed, and calls checkUserState. checkUserState and
 * the login callbacks show each screen through setFragment in one container. onStart and onStop
 * pair the background music and the bus registration.
 */
package com.lanravo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.SingletonBus;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.WelcomeFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.sso.LanravoAccount.LanravoAccountPicker;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.music.LanravoAudioController;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Scope;

/**
 * Implements ResetPasswordListener so a ForgotLoginDialog opened from here can report a sent
 * reset. It also implements the component initializer contract through inject.
 */
public class WelcomeActivity extends PassThroughActivity implements ForgotLoginDialog.ResetPasswordListener, LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, WelcomeActivity> {

    /**
     * Intent extra key for a list of error strings. A non-empty list replaces the whole normal
     * startup path with an error dialog whose OK exits the app.
     */
    public static String STARTUP_ERRORS = "lanravo_startup_errors";
    public static String EMULATOR_ERROR = "lanravo_emulator_error";

    public static final String SIGN_IN_EXISTING = "lanravo.sign_in_existing";

    /**
     * Boolean intent extra read by checkUserState. When true and at least one account exists, it
     * shows WelcomeFragment.newInstance(true) even if the user is not logged in.
     */
    public static final String IS_BACK_FROM_FTUE = "IS_BACK_FROM_FTUE";
    public static final String IS_DIALOG_SHOWED = "IS_DIALOG_SHOWED";

    public static final String WELCOME_ACTIVITY = "WELCOME_ACTIVITY";
    private static final String REDBOX_PERMISSION_MESSAGE = "Overlay permissions needs to be granted in order for react native apps to run in dev mode";

    /**
     * These four fields and lanravoAudioController are assigned only in onCreate's no-error
     * branch, so they stay null when startup errors are shown.
     */
    private LanravoUserPreferences mPref;
    private LanravoPreferences globalPref;
    public User mUser;
    private LanravoAudioController lanravoAudioController;
    private LoginUtil util;

    /**
     * Set by WelcomeActivity_MembersInjector during inject. Used only after the single-account
     * automatic login succeeds.
     */
    @Inject
    @NonNull
    SKZCrashlyticsUtils mSKZCrashlyticsUtils;

    /**
     * Declared volatile so a thread other than the main thread reads the value onDestroy writes.
     */
    private volatile boolean isOnDestroyCalled = false;

    private Component mWelcomeActivityComponent;

    @Override
    public void inject(final LanravoApplicationDelegate.AppComponent pAppComponent,
                       WelcomeActivity pComponentInitializeSource) {
        // Binds this activity as an instance in the subcomponent and supplies a new
        // ActivityModule. The outer-instance syntax is not needed because the module is an inner
        // class created inside the activity.
        mWelcomeActivityComponent = pAppComponent.welcomeActivityBuilder()
                                                 .welcomeActivity(pComponentInitializeSource)
                                                 .activityModule(new ActivityModule())
                                                 .build();
        mWelcomeActivityComponent.inject(this);

    }


    @Override
    public void onCreate(Bundle aState) {
        // initDagger must run before getComponent. Injection happens before super.onCreate so that
        // mPermissions and the crash-report field are set before anything below or in the base
        // class runs.
        LanravoApplicationDelegate.initDagger(this);
        WelcomeActivity.this.inject(LanravoApplicationDelegate.getComponent(), WelcomeActivity.this);
        super.onCreate(aState);

        util = LoginUtil.getInstance(this);

        // A missing extra (null) or an empty list both fall through to the normal path.
        ArrayList<String> errors = getIntent().getStringArrayListExtra(STARTUP_ERRORS);
        if (errors != null && errors.size() > 0) {
            showErrorAlertDialogue(errors);
        } else {
            // Registration is undone in onStop. Bus pausing is turned off here and back on in
            // onStop.
            SingletonBus.INSTANCE.register(this);
            SingletonBus.INSTANCE.setPaused(false);

            this.mPref = LanravoUserPreferences.instance(this);
            this.globalPref = LanravoPreferences.instance(this);

            this.mUser = this.mPref.getUser();
            lanravoAudioController = LanravoAudioController.getInstance(this);

            // Check whether the external storage write permission was given
            if(!mPermissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // The callback ignores success and calls checkUserState either way, so a denied
                // permission does not stop the flow. onCreate returns right after, so
                // checkUserState runs once, from the callback.
                mPermissions.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionObserver() {
                    @Override
                    public void onPermissionResult(String permission, boolean success) {
                        checkUserState();
                    }
                });
                // Yield to requestPermission if the write permission was missing.
                return;
            }

            checkUserState();
        }
    }

    /**
     * Each error is shown on its own line, and OK exits Lanravo.
     */
    private void showErrorAlertDialogue(ArrayList<String> errors) {
        // The list's toString is flattened into lines. For example, ["a","b"] becomes "[a, b]",
        // then "a, b", then "a" and " b" on separate lines, so every line after the first keeps a
        // leading space.
        new AlertDialog.Builder(this)
                .setTitle(R.string.skz_integration_menu_alert)
                .setMessage(getString(R.string.skz_integration_menu_failure_dialog) + "\n" + errors.toString().replace("[", "").replace("]", "").replace(",", "\n"))
                .setPositiveButton(R.string.skz_debug_menu_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameUtils.exitLanravo(WelcomeActivity.this);
                    }
                })
                .show();
    }


    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.warnIfSandbox(this);
    }



    /**
     * Chooses the next screen in a fixed order. A stored grant without a login shows a retry
     * dialog. No accounts shows the plain welcome screen. Returning from FTUE or being logged in
     * shows WelcomeFragment.newInstance(true). Several accounts, or any account in the sandbox
     * environment, opens the picker. Otherwise it logs in automatically.
     */
    public void checkUserState() {
        if (!this.mPref.isLoggedIn() && this.globalPref.getGrant() != null) { // Not logged in, but a grant is stored.
            GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    // OK re-runs the whole check, so the dialog keeps reappearing while the grant
                    // exists and the user is still not logged in. It has no Cancel button to leave
                    // this loop.
                    checkUserState();
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {
                }
            };

            // The listener and button settings are applied through static setters on
            // GeneralAlertDialog, so they are set before show.
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(null, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
            GeneralAlertDialog.setListener(listener);
            GeneralAlertDialog.setShowCancelButton(false);
            GeneralAlertDialog.setShowOkButton(true);
            dialog.show(getSupportFragmentManager());
            return;
        }

        boolean isBackFromFtue = getIntent().getBooleanExtra(IS_BACK_FROM_FTUE, false);
        AccountAuthController controller = AccountAuthController.getInstance(this, true);

        // Worked cases: with 0 accounts, the plain welcome screen shows even when logged in. With
        // 2 accounts and not logged in, the picker opens. With 1 account in the sandbox, the
        // picker opens. With 1 account outside the sandbox, not logged in and not back from FTUE,
        // the last branch runs.
        if (controller.getAccountCount() == 0) {
            setFragment(new WelcomeFragment());
        } else if (isBackFromFtue || this.mPref.isLoggedIn()) {
            setFragment(WelcomeFragment.newInstance(true));
        } else if (controller.getAccountCount() > 1
                || (controller.getAccountCount() >= 1 && this.globalPref.isSandboxEnvironment())) {
            LanravoAccountPicker.displayAccountPicker(this, new LanravoAccountPicker.AccountPickerHandler() {
                @Override
                public void completion(LanravoAccount selectedAccount) {
                    handleSelectedAccount(selectedAccount);
                }
            });
        } else { // User has one known account, and is not logged in
            // Reaching this branch means the count is neither 0, nor above 1, nor 1 in the
            // sandbox, so it is exactly 1 and index 0 is the only account.
            LanravoAccount acc = (LanravoAccount) controller.getLanravoAccounts().get(0);
            // The password comes from the credential stored for that account name. Success opens
            // home and refreshes crash-report data. Failure logs the error and shows
            // WelcomeFragment.newInstance(false).
            util.login(acc.getName(), controller.getUserCredential(acc.getName()), new Runnable() {
                @Override
                public void run() {
                    LoginUtil.launchHomeAfterSignInNoFtue(WelcomeActivity.this, true, false, true);
                    mSKZCrashlyticsUtils.updateCrashlyticsData();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    ContraUtils.log(this.getClass().getSimpleName(), "e", "Welcome failed to login user");
                    setFragment(WelcomeFragment.newInstance(false));
                }
            }, true);
        }
    }

    /**
     * Handles the picker result. A null account resets the seen-FTUE flag and shows the welcome
     * screen. Otherwise it logs in with the stored credential and, on failure, offers either the
     * forgot-password dialog or the sign-in screen.
     */
    private void handleSelectedAccount(LanravoAccount account) {
        if (account != null) {
            final String name = account.getName();
            String pwd = AccountAuthController.getInstance(this).getUserCredential(name);
            util.login(name, pwd, new Runnable() {
                @Override
                public void run() {
                    // Home is launched only after the deferred friend tournament check calls back.
                    util.checkDeferredFriendTournament(new Runnable() {
                        @Override
                        public void run() {
                            // Show progress
                            ProgressModalDialog.show(getSupportFragmentManager());
                            LoginUtil.launchHomeAfterSignInNoFtue(WelcomeActivity.this, true, false, true);
                        }
                    });
                }
            }, new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(WelcomeActivity.this)
                            .setTitle(R.string.skz_sign_in_error_title)
                            .setMessage(R.string.skz_sign_in_error_prompt)
                            .setNegativeButton(R.string.skz_sign_in_error_forget, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    launchForgotPassword();
                                }
                            })
                            .setPositiveButton(R.string.skz_sign_in_okay, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setFragment(new SignInFragment());
                                }
                            }).create().show();
                }
            }, true);
        } else {
            this.mPref.setSeenFTUE(false);
            setFragment(WelcomeFragment.newInstance(false));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Not set when startup errors ended onCreate early
        if (lanravoAudioController == null) {
            return;
        }
        // A volume of 1f is full volume for both music and sound effects.
        lanravoAudioController.playLanravoBackgroundMusic(this);
        lanravoAudioController.setLanravoMusicVolume(1f);
        lanravoAudioController.setSFXVolume(1f);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same null guard as in onStart, for the startup-error path.
        if (lanravoAudioController != null) {
            lanravoAudioController.stopLanravoBackgroundMusic();
        }
        // The try/catch keeps onStop from failing if unregister throws, for example on the
        // startup-error path where register never ran. If unregister throws, setPaused(true) is
        // skipped.
        try {
            SingletonBus.INSTANCE.unregister(this);
            SingletonBus.INSTANCE.setPaused(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set before super.onDestroy so it is already true during teardown.
        isOnDestroyCalled = true;
        super.onDestroy();
        AdProviderMoPub.onDestroy();
        // Closes the progress dialog that a picker-based sign-in may have left open.
        ProgressModalDialog.dismiss(getSupportFragmentManager());
    }

    public boolean isOnDestroyCalled() {
        return isOnDestroyCalled;
    }

    /**
     * Login callbacks can arrive after the activity is gone, so a destroyed activity is skipped.
     * commitAllowingStateLoss lets the swap happen after state is saved. Each swap is added to the
     * "welcome" back stack.
     */
    private void setFragment(Fragment aFragment) {
        if (this.isDestroyed()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.contents_container, aFragment, "SKZ_WELCOME_FRAGMENT")
                                   .addToBackStack("welcome")
                                   .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Exiting Lanravo from back button must be disabled when in FTUE and its back button is hidden.
        Fragment FTUEFrag = getSupportFragmentManager().findFragmentByTag("SKZ_FTUE_FRAGMENT");
        if (FTUEFrag != null) {
            View fragmentView = FTUEFrag.getView();
            if (fragmentView != null) {
                View backButton = fragmentView.findViewById(R.id.skz_ftue_back_btn);
                // A hidden FTUE back button means back is consumed and Lanravo is not exited.
                if (backButton.getVisibility() == View.GONE) {
                    return;
                }
            }
        }

        // Exit is scheduled 300 ms out, and then the activity finishes at once.
        GameUtils.exitLanravoWithDelay(this, 300);
        finish();
    }

    @Override
    public void resetPasswordRequestSent() {
        final boolean showingAlert = false;
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, showingAlert, true, false);
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Cancelling the forgot-password dialog leads to the sign-in screen rather than back to the
     * error alert.
     */
    private void launchForgotPassword() {
        ForgotLoginDialog forgotLoginDialog = ForgotLoginDialog.newInstance();
        Runnable onCancelRunnable = new Runnable() {
            @Override
            public void run() {
                setFragment(new SignInFragment());
            }
        };
        forgotLoginDialog.setOnCancelRunnable(onCancelRunnable);
        forgotLoginDialog.show(this.getSupportFragmentManager(), "forgot_login_dialog");
    }


    /**
     * A Dagger subcomponent under WelcomeActivityScope. Its builder must receive the activity
     * instance and an ActivityModule before build, as inject does.
     */
    @Subcomponent(modules = {ActivityModule.class})
    @WelcomeActivityScope
    public interface Component {
        void inject(WelcomeActivity target);

        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder welcomeActivity(WelcomeActivity pWelcomeActivity);
            Builder activityModule(ActivityModule pActivityModule);
            Component build();
        }
    }

    /**
     * Scope annotation kept at runtime. Objects bound in this scope live as long as the one
     * component built in inject.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface WelcomeActivityScope {
    }

    /**
     * Has no provider methods, so it contributes no bindings. Being non-static, it can only be
     * created with an outer WelcomeActivity instance.
     */
    @dagger.Module
    public class ActivityModule {
        public ActivityModule() {}
    }
}
