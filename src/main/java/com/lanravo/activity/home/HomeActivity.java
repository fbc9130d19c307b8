/*
 * Hosts the app's home screen. It fills its fields through a Dagger subcomponent, has the injected
 * Controller build a React Native root view, and then routes navigation from several sources:
 * gotoDestination calls carrying React Native maps, push messages and launch extras. Each request
 * either pushes a native fragment into contents_container or emits a device event back to React.
 * Static fields (sHomeActivity, sReactInstanceManager and the welcome-back flags) let static
 * helpers reach the current instance and emit events without holding a reference. Lifecycle
 * callbacks stop early when a Unity host activity is gone, and onResume/onPause register and
 * unregister the buses, the session and the React host in pairs. The activity also defers dialogs
 * requested after state save, reads device contacts, shares screenshots, shows interstitial ads
 * and posts local notifications.
 */
package com.lanravo.activity.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.PixelUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.imagepicker.permissions.OnImagePickerPermissionsCallback;
import com.lanravo.R;
import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.ContactUsFragment;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.GeneralTrophiesFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.PickAvatarFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.ReplayBetaFragment;
import com.lanravo.fragment.ShoutoutsFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.UserTransactionsFragment;
import com.lanravo.fragment.VerifyEmailDialog;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.PromoClaimedDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.fragment.dialog.UpdatePasswordDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.Contact;
import com.lanravo.model.Match;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.Player;
import com.lanravo.model.PromoCode;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.push.PushRoutingService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ApplicationBadgeManager;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.UnityUtils;
import com.lanravo.util.UserUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.music.LanravoAudioController;
import com.squareup.otto.Subscribe;

import dagger.Binds;
import dagger.BindsInstance;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * The activity is its own injection target: inject builds a HomeActivity subcomponent from the app
 * component. It also acts as React Native's host for back presses, permission requests and
 * context-initialized events, and receives password-reset and in-app-notification callbacks from
 * its dialogs.
 */
public class HomeActivity extends LanravoInternalActivity implements ForgotLoginDialog.ResetPasswordListener, InAppNotification.NotificationCallback, 
                                                                    DefaultHardwareBackBtnHandler, 
                                                                    SharedPreferences.OnSharedPreferenceChangeListener,
                                                                    OnImagePickerPermissionsCallback,
                                                                    ReactInstanceManager.ReactInstanceEventListener,
                                                                    LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, HomeActivity>{

    /**
     * React Native permission listener set through setPermissionListener;
     * onRequestPermissionsResult forwards each result to it before calling super. Only one
     * listener is held, so a later call replaces an earlier one.
     */
    private PermissionListener listener;

    @Inject @NonNull LanravoActionManager mLanravoActionManager;
    @Inject @NonNull CognitoLifecycleOwner mCognitoLifecycleOwner;
    @Inject @NonNull Controller mController;
    @Inject @NonNull DeepLinkUtil mDeepLinkUtil;
    @Inject @NonNull LanravoApi mLanravoApi;
    @Inject @NonNull PreferencesManager.LanravoManager mLanravoPreferences;
    @Inject @NonNull UserApi mUserApi;
    @Inject @NonNull SKZCrashlyticsUtils mSKZCrashlyticsUtils;
    @Inject @NonNull LanravoReactNativeController mReactController;

    private ReactApplicationContext reactContext;
    private NotificationChannel mChannel;
    private String CHANNEL_ID = "lanravoNotification"; // The id of the channel.
    private String CHANNEL_NAME = "syncNotification"; // The user-visible name of the channel.
    private LanravoAudioController lanravoAudioController;

    /**
     * Fragments shown through navigateTo or addPushedFragment, kept so clearFragments can remove
     * them all. Entries leave the set only when clearFragments removes the fragment successfully,
     * so fragments popped off the back stack stay listed until the next clear.
     */
    private Set<Fragment> mPushedFragments;

    private MotionEvent mMatchStreamFirstTouchEvent;
    private MotionEvent mMatchStreamLastTouchEvent;
    private View mMatchStreamListView;

    private static final String NAVIGATOR = "navigator";

    private static final String REDBOX_PERMISSION_MESSAGE = "Overlay permissions needs to be granted in order for react native apps to run in dev mode";

    private boolean mDidNavigatePush;
    private boolean isRegistered = false;

    /**
     * True from onCreate until onResume has handled the launch intent for the first time.
     */
    private boolean isActivityFirstCreated;

    // Argument key for the user id
    private static final String USER_ID = ".userID";

    // Event for presenting a friend tournament from a deep link.
    private static final String PRESENT_DEEPLINK_FRIEND_TOURNAMENT = "PresentDeeplinkFriendTournament";
    /**
     * Makes setupBackground apply the background once per activity instance, whichever of onCreate
     * or onReactContextInitialized first finds an active React context.
     */
    private boolean hasSetupBackground = false;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent appComponent, HomeActivity activity) {
        mHomeActivityComponent = appComponent.homeActivityBuilder()
                .homeActivity(activity)
                .activityModule(new ActivityModule())
                .build();
        mHomeActivityComponent.inject(this);
    }

    /**
     * React Native calls this when JavaScript does not consume a back press. With an empty native
     * back stack the chat is disconnected and the app exits after 300 ms; otherwise only the top
     * fragment entry is popped.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            LanravoModule.disconnectChat();
            GameUtils.exitLanravoWithDelay(this, 300);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * The React listener sees the result first and the superclass handling runs afterwards, so
     * both the JavaScript side and native code receive every permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Request code handed to GooglePlayServicesUtil.getErrorDialog in onResume when Play Services
     * are unavailable.
     */
    private static final int GMS_REQUEST = 12345;

    /**
     * HomeActivity Dagger Component
     */
    @HomeActivityScope
    @Subcomponent(modules = {
            AbstractModule.class,
            ActivityModule.class
    })
    public interface Component extends AndroidInjector<HomeActivity> {
        // A component can be built only after homeActivity supplies the instance that
        // @HomeActivityScope bindings receive; inject(this) then populates this activity's fields.
        @Subcomponent.Builder
        interface Builder {
            Builder activityModule(ActivityModule module);
            @BindsInstance Builder homeActivity(HomeActivity homeActivity);
            Component build();
        }

        void inject(HomeActivity homeActivity);
    }
    
    /**
     * Set in inject; holding it ties the scoped objects, such as the Controller bound in
     * AbstractModule, to this activity.
     */
    private Component mHomeActivityComponent;

    /**
     * Dagger is set up and the fields are injected before super.onCreate, so mController and the
     * other fields are populated before anything below reads them. When a Unity host is gone the
     * method returns right after logging: no layout is set and the rest of the setup is skipped,
     * and onResume restarts Unity if it is still gone then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The controller receives this activity and sHomeActivity is published before the Unity
        // check, so both point at this instance even when the rest of onCreate is skipped.
        mController.setActivity(this);
        sHomeActivity = this;

        // Register for shared preference changes
        LanravoUserPreferences.instance(this).registerOnSharedPreferenceChangeListener(this);

        // The audio controller and the win sound effect are set up before the Unity check, so
        // onStart and onStop can use them.
        lanravoAudioController = LanravoAudioController.getInstance(this);
        LanravoAudioController.setSFXSound(R.raw.sound_win_skz);

        ContraUtils.log(getClass().getSimpleName(), "d", "onCreate");

        // Skip onCreate
        Boolean isUnityDestroyed = isUnityDestroyed();
        if (isUnityDestroyed) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onCreate skip for Unity");
            return;
        }

        mLanravoPreferences.setOnSaveAccountScreen(false);

        // Cached statically so the static emitRCTDeviceEvent helpers and other lifecycle hooks can
        // reach React without an instance.
        sReactInstanceManager = mController.getReactInstanceManager();

        if (mController.useDeveloperSupport()) {
            // Verbose logging for the com.amazonaws loggers is turned on only when React developer
            // support is enabled.
            Logger.getLogger("com.amazonaws").setLevel(Level.ALL);
        }

        setContentView(R.layout.activity_home);
        
        // Determine if we should force landscape
        Boolean isSubmitScore = extras != null && String.valueOf(123).equals(String.valueOf(extras.get("plow_type")));
        if (isSubmitScore) {
            LanravoPreferences prefs = LanravoPreferences.instance(this);
            Boolean isLandscapeGame = prefs.getLanravoOrientation().equals("landscape");
            if (isLandscapeGame) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mPushedFragments = new HashSet<>();

        // Replay settings are fetched asynchronously; replaySettingsCallback writes them to
        // LanravoPreferences when they arrive, and a failure only logs, leaving earlier stored
        // values in place.
        mLanravoApi.getReplaySettings(replaySettingsCallback());

        // Set push registration service.
        PushRegistrationService.register(getApplicationContext());

        // The check-in is sent only when a user is stored, and both outcomes only log, so a failed
        // check-in does not stop startup.
        if(mLanravoUserPreferences.getUser() != null) {
            mUserApi.userCheckin(mLanravoUserPreferences.getUser().getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(this, false) {
                @Override
                public void success(Response aObj) {
                    ContraUtils.log(getClass().getSimpleName(), "i", "getUserCheckin success");
                }

                @Override
                public void failure(LanravoError skzError) {
                    ContraUtils.log(getClass().getSimpleName(), "e", "getUserCheckin failure");
                }
            });
        }
        isActivityFirstCreated = true;
        // These helpers and setupReactRootView use the local extras Bundle, which getExtras
        // returned as a copy, so it still holds the flags after they are removed from the intent
        // below.
        toggleFTUETutorialsForSSOUser(extras);
        toggleWelcomeBackCheck(extras);
        mController.setupReactRootView(extras);
        handleHomeScreenSuspensionForPLOW(extras);
        // Clear one-shot launch extras
        getIntent().removeExtra("USER_DID_LOGIN");
        getIntent().removeExtra("LAUNCH_SSO");
        getIntent().removeExtra("BEGIN_FTUE_MATCH");
        getIntent().removeExtra("FTUE_TOURNAMENT");
        setupPermanentNavMenu();
        setupBackground();
        mController.setupSystemUiVisibility(Build.MODEL);
        // A pending deep-link host takes precedence over a pending deep-link intent; onResume
        // repeats the same choice, passing true instead of false.
        if (mDeepLinkUtil.hasPendingDeepLinkHost()) {
            mDeepLinkUtil.processPendingDeepLinkHost(false);
        } else {
            mDeepLinkUtil.processPendingDeepLinkIntent(false);
        }

        mSKZCrashlyticsUtils.updateCrashlyticsData();
    }

    /**
     * Turns tutorials off when the launch follows a login, that is when USER_DID_LOGIN is true; a
     * missing key counts as false.
     */
    private void toggleFTUETutorialsForSSOUser(Bundle extras) {
        if(extras != null && extras.getBoolean("USER_DID_LOGIN", false)) {
            LanravoModule.disableTutorialsForLogin(getApplicationContext());
        }
    }

    /**
     * Can only raise the static sShouldCheckWelcomeBack flag. Nothing in this class lowers it, so
     * once set it stays set for the process, and checkForWelcomeBack decides whether the event
     * fires.
     */
    private void toggleWelcomeBackCheck(Bundle extras) {
        if(extras == null) {
            return;
        }
        if(extras.getBoolean("SHOULD_CHECK_WELCOME_BACK", false)) {
            sShouldCheckWelcomeBack = true;
        }
    }

    /**
     * Example: a launch with a plow_type extra while shouldSuspendHomeActivityState is true
     * suspends the home screen state and marks the screen mounted, which also retries any pending
     * push deep link. Any other launch stores true for that preference, so a later plow_type
     * launch can take the suspend branch.
     */
    private void handleHomeScreenSuspensionForPLOW(Bundle extras) {
        LanravoPreferences lanravoPrefs = LanravoPreferences.instance(this);
        if(extras != null && extras.get("plow_type") != null && lanravoPrefs.shouldSuspendHomeActivityState()) {
            LanravoModule.suspendHomeScreenState(true);
            onHomeScreenMountChanged(true);
        } else {
            lanravoPrefs.setSuspsendHomeActivityState(true);
        }
    }

    /**
     * Low-profile mode dims the system bar icons while the navigation bar stays on screen. The
     * value is assigned rather than combined, so any flags set earlier on the decor view are
     * replaced.
     */
    private void setupPermanentNavMenu() {
        // Sets a permanent nav bar, meaning it's always visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }


    /**
     * True between onSaveInstanceState and the next onStart, onRestoreInstanceState or onResume.
     * Committing a fragment transaction in that window throws IllegalStateException, so while the
     * flag is true showPromoCodeCongrats stores its work in deferredTransaction instead of showing
     * the dialog.
     */
    private boolean savedInstanceState;
    /**
     * Holds at most one pending UI action. onResume runs it once and clears it, and a second
     * deferral made before then replaces the first.
     */
    private Runnable deferredTransaction;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.savedInstanceState = false;
            ContraUtils.log(getClass().getSimpleName(), "d", "onRestoreInstanceState");
    }

    /**
     * Returns without setting the flag while React has no active catalyst instance, so
     * onReactContextInitialized can call it again; once past the guard it runs at most once. A
     * Drawable is applied directly, a Uri is loaded asynchronously by Glide, center-cropped, with
     * both source and transformed images cached on disk, and any other type leaves the view
     * unchanged.
     */
    private void setupBackground() {
        if (sReactInstanceManager == null ||
                sReactInstanceManager.getCurrentReactContext() == null ||
                sReactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance() == false ||
                hasSetupBackground) {
            return;
        }

        hasSetupBackground = true;

        ImageView view = byId(R.id.background_container);
        Object bg = LanravoStyleManager.getBackground(this);
        if (bg instanceof Drawable) {
            view.setBackground((Drawable) bg);
        }
        else if (bg instanceof Uri) {
            // Glide is bound to the application context, so the load follows the application's
            // lifecycle rather than this activity's.
            Glide.with(view.getContext().getApplicationContext())
                    .load((Uri) bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(view);
        }
    }

    /**
     * Converts a React frame given in density-independent units into pixel layout params: width
     * and height set the size, and x and y become the left and top margins. Example at a density
     * of 2: {x:10, y:20, width:100, height:50} gives a 200×100 view offset 20 px from the left and
     * 40 px from the top. The int casts truncate any fraction.
     */
    private FrameLayout.LayoutParams getContentViewLayoutParams(ReadableMap frame) {
        float y = PixelUtil.toPixelFromDIP(frame.getDouble("y"));
        float x = PixelUtil.toPixelFromDIP(frame.getDouble("x"));
        float width = PixelUtil.toPixelFromDIP(frame.getDouble("width"));
        float height = PixelUtil.toPixelFromDIP(frame.getDouble("height"));

        ViewGroup.MarginLayoutParams marginLayout = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams((int)width, (int)height));
        marginLayout.setMargins((int)x, (int)y, 0, 0);

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(marginLayout);

        return layout;
    }

    /**
     * Present results or congrats.
     *
     * @param promoCodeMap RN map with promo info
     */
    public void showPromoCodeCongrats(ReadableMap promoCodeMap) {
        // The dialog is built immediately in both branches. When state has already been saved,
        // only showing it and refreshing the user, which picks up the new balance, wait for
        // onResume.
        PromoCode promoCode = PromoCode.createFromReadableMap(promoCodeMap);
        final PromoClaimedDialog dialog = PromoClaimedDialog.newInstance(promoCode);

        if (!savedInstanceState) {
            dialog.show(getSupportFragmentManager(), "claimed");
            //Update user for balance change.
            UserUtils.updateUser(this);
        } else {
            ContraUtils.log(getClass().getSimpleName(), "d", "deferring promo code congrats, onSaveInstanceState has fired");
            final HomeActivity activity = this;
            deferredTransaction = () -> {
                // retrieve the fragment manager again
                FragmentManager manager = activity.getSupportFragmentManager();
                dialog.show(manager, "claimed");

                // reload user now that we're visible again
                UserUtils.updateUser(activity);
            };
        }
    }

    /**
     * Routes a destination name to native UI. Tab-style destinations (Stream, Store, Play,
     * Leagues, FTinvite, FTjoin) first clear the pushed fragments. Screen destinations push a
     * fragment onto the back stack through navigateTo, and dialog destinations show a
     * DialogFragment without touching the back stack. Names that match no case fall through to the
     * default branch, which tries to load a fragment class by name. FTjoin expects params to
     * contain matchId and userId.
     */
    public void gotoDestination(String aDest, ReadableMap frame, ReadableMap params) {
        switch(aDest) {
            case "Stream":
                clearFragments();
                break;
            case "Store":
                clearFragments();
                ReactHomeFragment.gotoStore(1);
                break;
            case "Play":
                clearFragments();
                ReactHomeFragment.goToMatchSelect();
                break;
            case "Leagues":
                clearFragments();
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.LEAGUES);
                break;
            case "FTinvite":
                clearFragments();
                mReactController.emit(PRESENT_DEEPLINK_FRIEND_TOURNAMENT, params);
                break;
            case "FTjoin":
                clearFragments();
                // FTjoin copies only matchId and userId into a new map before emitting
                // DisplayMatchResultsFromDeepLink; any other keys in params are dropped.
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("matchId", params.getString("matchId"));
                writableMap.putString("userId", params.getString("userId"));
                mReactController.emit("DisplayMatchResultsFromDeepLink", writableMap);
                break;
            case "Ticketz":
                // Ticketz needs a live LanravoModule instance; without one the request is dropped
                // without notice.
                if (LanravoModule.getInstance() != null) {
                    LanravoModule.pushTicketzOTA();
                }
                break;
            case "SideMenu":
                ContraUtils.log("HomeActivity", "i", "Side Menu is no longer Native. Please use the OTA version.");
                break;
            case "SignIn":
                // runOnUiThread runs the task at once when called on the UI thread and queues it
                // otherwise.
                this.runOnUiThread(() -> SignInFragment.show(getSupportFragmentManager()));
                break;
            case "ContactUs":
                // The support screen receives a flat string map built from params; a null params
                // yields a null map.
                navigateTo(ContactUsFragment.newSupportTicketInstance(getSupportTicketMappingFromReadableMap(params)));
                break;
            case "EmailVerification":
                navigateTo(new VerifyEmailDialog());
                break;
            case "Friends":
                navigateTo(new FriendsFragment());
                break;
            case "Trophies":

                // Without params the current user's trophies open; with params the trophies of the
                // user named by user_id are shown instead. Example: a Number user_id of 57 is
                // stored as "57" under USER_ID, and a String "57" is stored as is. Any other type
                // breaks out of the switch here, so nothing is shown.
                if (params == null) {
                    TrophyHomeFragment trophies = new TrophyHomeFragment();
                    navigateTo(trophies);
                } else {
                    Fragment fragmentForOtherUser = new GeneralTrophiesFragment();

                    String user_id_param = "user_id";
                    ReadableType type = params.getType(user_id_param);
                    Bundle arguments = new Bundle();

                    if (type == ReadableType.String) {
                        arguments.putString(USER_ID, String.valueOf(params.getString(user_id_param)));
                    } else if (type == ReadableType.Number) {
                        arguments.putString(USER_ID, String.valueOf(params.getInt(user_id_param)));
                    } else {
                        break;
                    }

                    fragmentForOtherUser.setArguments(arguments);

                    navigateTo(fragmentForOtherUser);
                }

                break;
            case "EditProfile":
                // Edit Profile reuses the avatar picker fragment, giving it the edit-profile
                // layout and the unlocked background.
                Fragment updateAvatarUsernameFragment =
                        PickAvatarFragment.newInstance(
                                R.layout.fragment_edit_profile,
                                R.drawable.bg_unlocked,
                                true
                        );
                navigateTo(updateAvatarUsernameFragment);
                break;
            case "PurchaseTaunt":
                ShoutoutsFragment shoutOutsFragment = ShoutoutsFragment.newInstance();
                navigateTo(shoutOutsFragment);
                break;
            case "Logout":
                // Logout is handed entirely to the action manager; this branch does not clear the
                // pushed fragments.
                mLanravoActionManager.logOut();
                break;
            case "SwitchAccounts":
                SwitchAccounts switchAccounts = new SwitchAccounts();
                switchAccounts.show(getSupportFragmentManager(), "SwitchAccounts");
                break;
            case "ChangePassword":
                UpdatePasswordDialog changePassword = new UpdatePasswordDialog();
                changePassword.show(getSupportFragmentManager(), "ChangePassword");
                break;
            case "AccountBalance":
                // The event is logged locally and sent to the tracking manager before the
                // transactions screen opens.
                ContraUtils.log(getClass().getSimpleName(), "d", String.format("trackEventForUser: %s", "MENU_ACCOUNT_BALANCE"));
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_ACCOUNT_BALANCE");
                navigateTo(new UserTransactionsFragment());
                break;
            case "HelpCenterMenu":
                Fragment helpMenuFragment = new HelpFragment();

                if (params != null) {
                    Bundle arguments = new Bundle();
                    arguments.putString(NAVIGATOR, String.valueOf(params.getString(NAVIGATOR)));
                    // setArguments replaces the fragment's arguments with every Boolean, Number
                    // and String entry of params, navigator included.
                    setArguments(helpMenuFragment, params);
                }

                navigateTo(helpMenuFragment);
                break;

            case "ReplayBeta":
                Fragment replayBetaFragment = new ReplayBetaFragment();

                navigateTo(replayBetaFragment);
                break;
            case "ChangeUsername":
                UpdateUsernameDialog mUpdateUsernameDialog = new UpdateUsernameDialog();
                mUpdateUsernameDialog.setUpdateListener(new DefaultUsernameUpdateListener(this));
                mUpdateUsernameDialog.show(getSupportFragmentManager(), "ChangeUsername");
                break;
            default:
                try {
                    // Instantiate the specified class path, e.g., aDest="com.lanravo.fragment.WatchReplayFragment"
                    if (aDest.startsWith("com.lanravo.")) {
                        // Only classes under "com.lanravo." are loaded. The class must be a
                        // Fragment with a public no-argument constructor, and any failure is
                        // logged and navigation is skipped. Names outside the prefix are ignored
                        // silently.
                        Class<?> fragmentClass = Class.forName(aDest);
                        Fragment fragment = (Fragment) fragmentClass.getConstructor().newInstance();

                        // Arguments must be attached before the fragment is added, so they are set
                        // ahead of navigateTo.
                        if (params != null) {
                            setArguments(fragment, params);
                        }

                        navigateTo(fragment);
                    }
                }
                catch (Exception e) {
                    ContraUtils.log(getClass().getSimpleName(), "d", "exception thrown instantiating fragment");
                }

                break;
        }
    }

    /**
     * Copies only the known keys; missing keys are left out and unknown keys are ignored.
     * initialFunction is read as a number and stored as text, so 3 becomes "3", and the remaining
     * keys are read as strings.
     */
    private HashMap<String, String> getSupportTicketMappingFromReadableMap(ReadableMap params) {
        if(params == null) {
            return null;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        if(params.hasKey("initialFunction")) {
            hashMap.put("initialFunction", String.valueOf(params.getInt("initialFunction")));
        }
        if(params.hasKey("initialText")) {
            hashMap.put("initialText", params.getString("initialText"));
        }
        if(params.hasKey("reportedPlayerId")) {
            hashMap.put("reportedPlayerId", params.getString("reportedPlayerId"));
        }
        if(params.hasKey("matchId")) {
            hashMap.put("matchId", params.getString("matchId"));
        }
        if(params.hasKey("reportedMessageId")) {
            hashMap.put("reportedMessageId", params.getString("reportedMessageId"));
        }
        if(params.hasKey("messagePlaceholderText")) {
            hashMap.put("messagePlaceholderText", params.getString("messagePlaceholderText"));
        }
        return hashMap;
    }

    /**
     * @param fragment the fragment to set params on
     * @param arguments the parameters to add to {@see fragment}
     */
    void setArguments(Fragment fragment, ReadableMap arguments) {
        // Any arguments already on the fragment are discarded. Booleans and strings are copied
        // directly, while numbers become floats, so 42 arrives as 42.0f and must be read with
        // getFloat. Null, Map and Array values are skipped.
        fragment.setArguments(new Bundle());

        ReadableMapKeySetIterator iterator = arguments.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = arguments.getType(key);
            switch (type) {
                case Boolean:
                    fragment.getArguments().putBoolean(key, arguments.getBoolean(key));
                    break;
                case Number:
                    fragment.getArguments().putFloat(key, (float)arguments.getDouble(key));
                    break;
                case String:
                    fragment.getArguments().putString(key, arguments.getString(key));
                    break;
            }
        }
    }

    /**
     * Remove any pushed sub fragments and go home.
     **/
    public void gotoHome() {
        // Only clears the pushed fragments; unlike navigateHome it neither pops to the "home"
        // back-stack entry nor switches tabs.
        clearFragments();
    }

    /**
     * remove the specified fragment
     * @param mFrag
     */
    private boolean hideFragment(Fragment mFrag) {
        // Returns true only when a removal was committed; a null fragment or a failing transaction
        // returns false, and clearFragments then keeps that fragment tracked. commit is
        // asynchronous, so the fragment leaves the screen on a later pass of the main loop.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (mFrag != null) {
                transaction.remove(mFrag);
                transaction.commit();
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            ContraUtils.log(getClass().getSimpleName(), "w", "Clear fragment failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Remove any pushed sub fragments and go home.
     **/
    public void clearFragments() {
        // mPushedFragments is modified if a fragment is removed
        // sync it up to avoid Concurrency exceptions
        Set<Fragment> localCopy = new HashSet<>(mPushedFragments);

        // Each removal goes through runOnUiThread: it runs inline when already on the UI thread
        // and is queued otherwise, in which case mPushedFragments changes after this method
        // returns.
        for (Fragment f : localCopy) {
            this.runOnUiThread(() -> {
                boolean hidden = hideFragment(f);
                // The contains check covers a fragment that an earlier queued task has already
                // removed from the set.
                if (hidden && mPushedFragments.contains(f)) {
                    mPushedFragments.remove(f);
                }
            });
        }
    }

    /**
     * Add to our list of pushed fragments so we can keep track.
     * @param aFragment
     */
    public void addPushedFragment(Fragment aFragment) {
        // Lets fragments added by other means be removed by clearFragments; this does not put them
        // on screen.
        mPushedFragments.add(aFragment);
    }

    /**
     * Navigate to the specific fragment respecting the current theme animations.
     * @param aFragment
     **/
    @Override
    public void navigateTo(Fragment aFragment) {
        // The fragment is tracked first so clearFragments can remove it later. The transaction
        // replaces whatever is in contents_container and adds an unnamed back-stack entry. The
        // four animations apply to enter, exit, pop-enter and pop-exit, in that order.
        mPushedFragments.add(aFragment);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_qtr_left, R.anim.slide_in_qtr_left, R.anim.slide_out_right);


        trans.replace(R.id.contents_container, aFragment)
                .commit();
    }

    /**
     * Navigate to home and then push new fragment (if specified)
     * @param aFragment
     */
    private void navigateToHomeThenFragment(Fragment aFragment) {
        navigateHome();

        // With a null fragment the call only returns to the home tab.
        if (null !=  aFragment) {
            navigateTo(aFragment);
        }
    }

    /**
     * Static and package-visible so other code can ask whether a home screen is between onStart
     * and onStop; both transitions are skipped while the Unity host is gone.
     */
    static boolean isActive = false;

    @Override
    protected void onStart() {
        super.onStart();
        ContraUtils.log(getClass().getSimpleName(), "d", "OnStart");
        // Clearing the saved-state flag here lets showPromoCodeCongrats show its dialog directly
        // as soon as the activity starts again.
        this.savedInstanceState = false;
        Boolean isUnityDestroyed = isUnityDestroyed();
        if (isUnityDestroyed) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onStart skip for Unity");
            return;
        }
        lanravoAudioController.playLanravoBackgroundMusic(this);

        isActive = true;
        if (isRegistered == false) {

            isRegistered = true;
        }
        
        // The launcher badge is recomputed from stored preferences here and again in onPause.
        updateAppBadgeCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ContraUtils.log(getClass().getSimpleName(), "d", "OnStop");
        if (isUnityDestroyed()) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onStop skip for dead Unity");
            return;
        }
        // Music is stopped and the OTA package is updated with false only while the Unity host is
        // alive.
        lanravoAudioController.stopLanravoBackgroundMusic();
        isActive = false;
        mController.updateOTAPackage(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until the next onStart, onRestoreInstanceState or onResume, dialogs requested
        // through showPromoCodeCongrats are deferred.
        this.savedInstanceState = true;
        ContraUtils.log(getClass().getSimpleName(), "d", "onSaveInstanceState");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preference listener is unregistered before the Unity check, so it is removed even
        // when the rest of the cleanup is skipped; this matches its registration in onCreate,
        // which also happens before that check.
        LanravoUserPreferences.instance(this).unregisterOnSharedPreferenceChangeListener(this);
        ContraUtils.log(getClass().getSimpleName(), "d", "onDestroy");
        // Skip onDestroy
        if (isUnityDestroyed()) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onDestroy skip for dead Unity");
            return;
        }
        // Cleanup
        mLanravoApi = null;
        // Push notifications are cleared while holding this activity's monitor, so other code
        // synchronizing on the same instance cannot run alongside it.
        synchronized (this) {
            mController.clearPushNotifications();
        }

        // Only the currently published instance clears sHomeActivity, so a newer HomeActivity
        // created before this one is destroyed stays reachable.
        if (this == sHomeActivity) {
            sHomeActivity = null;
        }
    }

    /**
     * Utility to check if the Unity activity was closed out unexpectedly.
     * @return true if this is a Unity game and the Unity activity is missing, finishing or destroyed
     */
    private boolean isUnityDestroyed() {
        // For non-Unity builds this returns false at once. onCreate, onStart, onStop, onPause and
        // onDestroy skip their work when it returns true, and onResume additionally restarts
        // Unity.
        LanravoPreferences preferences = LanravoPreferences.instance(this);
        if (preferences.isUnity()) {
            Activity act = UnityUtils.getUnityActivity();
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("Unity Activity %s", act));
            if (act != null && !act.isFinishing() && !act.isDestroyed() ) {
                ContraUtils.log(getClass().getSimpleName(), "d", "Unity Activity was fetched, continue");
                return false;
            } else {
                if (act != null) {
                    ContraUtils.log(getClass().getSimpleName(), "d", String.format("Activity %s", act.toString()));
                    ContraUtils.log(getClass().getSimpleName(), "d", String.format("act.isFinishing() %b",act.isFinishing()));
                    ContraUtils.log(getClass().getSimpleName(), "d", String.format("act.isDestroyed() %b",act.isDestroyed()));
                } else {
                    ContraUtils.log(getClass().getSimpleName(), "d", "Activity was null, reboot Unity");
                }
                ContraUtils.log(getClass().getSimpleName(), "d", "Unity activity broken, return true");
                return true;
            }
        } else {
            ContraUtils.log(getClass().getSimpleName(), "d", "Not A Unity Game");
            return false;
        }
    }

    /**
     * Helper method for exiting Lanravo by restarting the Unity activity and finishing this one.
     */
    private void exitLanravoAndRebootUnity() {
        ContraUtils.log(getClass().getSimpleName(), "d", "Exit lanravo, start Unity");
        // new Handler() binds to the calling thread's looper, which is the UI thread when called
        // from onResume. After 300 ms Unity is started, this activity finishes, and a fade
        // replaces the default exit animation; overridePendingTransition takes effect only when
        // called right after finish.
        Handler handler = new Handler();
        final HomeActivity activity = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContraUtils.log(activity.getClass().getSimpleName(), "d", "Exit lanravo runnable, start Unity");
                GameUtils.startUnityActivity(activity);
                activity.finish();
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }, 300);
    }

    /**
     * Sends two independent requests, one for the settings cells and one for the MoPub ad units.
     * Each success overwrites its stored values in LanravoPreferences, and each failure only logs,
     * keeping whatever was stored. It runs on every resume.
     */
    private void updateGameSettings() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        mLanravoApi.getSettings(new retrofit.Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] cell, retrofit.client.Response response) {
                prefGlobal.updateSettings(cell);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Game Settings");
            }
        });

        mLanravoApi.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(this) {
            @Override
            public void success(MoPubAdUnits[] units) {
                prefGlobal.updateMopubAdUnits(units);
            }

            @Override
            public void failure(LanravoError skzError) {
                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting MoPub Settings");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handled directly but is not passed to setIntent, so getIntent in the
        // following onResume still returns the original launch intent.
        super.onNewIntent(intent);
        if (intent != null) {
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("onNewIntent %s", intent.toString()));
        }

        handleLaunchIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.savedInstanceState = false;
        AppUtils.warnIfSandbox(this);
        ContraUtils.log(getClass().getSimpleName(), "d", "onResume");

        Boolean isUnityDestroyed = isUnityDestroyed();
        if (isUnityDestroyed) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onResume skip for Unity");
            exitLanravoAndRebootUnity();
            return;
        }

        if (sReactInstanceManager != null) {
            // This activity is passed both as the host and as the back-button handler, which is
            // how React Native reaches invokeDefaultOnBackPressed.
            sReactInstanceManager.onHostResume(this, this);
        }

        mCognitoLifecycleOwner.onResumeSession();
        
        mController.updatePayPalContext();

        updateGameSettings();

        ContraUtils.log(getClass().getSimpleName(), "d", "RESUME HOME SCREEN");

        hasMatchResult = false;

        // When Play Services are missing or outdated, Google Play Services supplies a resolution
        // dialog tied to GMS_REQUEST. A null dialog, meaning the error cannot be resolved by the
        // user, shows nothing, and resume continues either way.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, this, GMS_REQUEST);
            if (errorDialog != null) {
                errorDialog.show();
            }
        } else {
            ContraUtils.log(getClass().getSimpleName(), "d", getResources().getString(R.string.skz_sign_in_google_services_available));
        }

        // Both bus registrations are undone in onPause, so @Subscribe methods such as
        // onPushAvailable receive events only while the activity is resumed.
        SingletonBus.INSTANCE.register(this);

        SingletonBus.INSTANCE.setPaused(false);

        // Register for public Lanravo bus
        PushRoutingService.PUSH_MESSAGE_BUS.register(this);

        // Stored notifications are handled first; then any push message in the launch intent is
        // routed, after being removed from the intent.
        mController.handleStoredNotifications();

        handleLaunchIntent(getIntent());

        isActivityFirstCreated = false;

        // Runs a dialog that showPromoCodeCongrats deferred; it is cleared afterwards so it runs
        // exactly once.
        if (deferredTransaction != null) {
            deferredTransaction.run();
            deferredTransaction = null;
        }

        // Example: extras with isLaunchStore true, or with tag_balance "Cash" or "z" in any letter
        // case, switch to the store tab. A tag_balance of "ticketz" pushes the Ticketz screen when
        // the module exists, and a missing or other value leaves the tab unchanged.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean("isLaunchStore", false)) {
            ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
        } else if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("cash")) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("z")) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("ticketz")) {
                if (LanravoModule.getInstance() != null) {
                    LanravoModule.pushTicketzOTA();
                }
            }
        }

        handleSaveAccountFlow();

        if (mDeepLinkUtil.hasPendingDeepLinkHost()) {
            mDeepLinkUtil.processPendingDeepLinkHost(true);
        } else {
            mDeepLinkUtil.processPendingDeepLinkIntent(true);
        }
    }

    /**
     * When preferences force a save and the user is not already on that screen, this passes three
     * prop maps to LanravoModule: age verification with a minimum age of 18, save account, and
     * email verification. onCreate sets onSaveAccountScreen to false, so a fresh start can show
     * the flow again.
     */
    public void handleSaveAccountFlow() {
        LanravoPreferences lanravoPrefs = LanravoPreferences.instance(this);
        if(lanravoPrefs.shouldForceSaveAccount() && !lanravoPrefs.onSaveAccountScreen()) {
            WritableMap ageVerifyProps = Arguments.createMap();
            ageVerifyProps.putInt("minimumAge", 18);
            ageVerifyProps.putString("titleText", "Enter Your Date of Birth");
            WritableMap saveAccountProps = Arguments.createMap();
            saveAccountProps.putBoolean("shouldShowNavigation", false);
            saveAccountProps.putBoolean("shouldShowOTANavBar", true);
            saveAccountProps.putBoolean("shouldCheckEmail", true);
            saveAccountProps.putBoolean("userDeposit", false);
            saveAccountProps.putBoolean("inPurchaseVCFlow", false);
            WritableMap emailVerifyProps = Arguments.createMap();
            emailVerifyProps.putBoolean("shouldCheckEmailVerify", false);
            emailVerifyProps.putBoolean("shouldShowOTANavBar", false);

            LanravoModule.displaySaveAccountFlow(ageVerifyProps, saveAccountProps, emailVerifyProps, null);
        }
    }

    /**
     * Emits DisplayWelcomeBack with the current user id at most once per process.
     * sHasCheckedWelcomeBack is private, only ever set to true, and set even when the event is
     * skipped because React is not ready or the launch carries plow_type. sShouldCheckWelcomeBack
     * must already be true, which toggleWelcomeBackCheck sets from the SHOULD_CHECK_WELCOME_BACK
     * extra.
     */
    public void checkForWelcomeBack(){
        if(!sHasCheckedWelcomeBack && sShouldCheckWelcomeBack) {
            if(sReactInstanceManager == null ||
            sReactInstanceManager.getCurrentReactContext() == null ||
            sReactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance() == false ||
            getIntent().hasExtra("plow_type")
            ) {
                // do nothing.
            } else {
                WritableMap userData = new WritableNativeMap();
                userData.putString("userId", LanravoPreferences.instance(this).getCurrentUserId());
                emitRCTDeviceEvent("DisplayWelcomeBack", userData);
            }
        }
        sHasCheckedWelcomeBack = true;
    }

    /**
     * Check if any push messages were dropped onto this activity
     * from the OS menu. If so, hand them to the controller for deep linking.
     * Also switch to the play tab if launched from a sync local notification.
     * @param intent the launch intent to check for a push message under the "pushMessage" key
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if(intent.hasExtra("pushMessage")) {
            PushMessage pushMessage = intent.getParcelableExtra("pushMessage");
            // The extra is removed right after it is read, so the handleLaunchIntent(getIntent())
            // call in each onResume does not replay the same deep link.
            intent.removeExtra("pushMessage");
            mController.handlePushMessageDeepLink(pushMessage);
        } else if(intent.hasExtra("SYNC_LOCAL_NOTIFICATION") && intent.getBooleanExtra("SYNC_LOCAL_NOTIFICATION", false)){
            emitRCTDeviceEvent("switchToTab", "PLAY");
        }
    }

    /**
     * Toggles a flag indicating whether the home screen is currently mounted or not. Used for Controller.
     * @param isMounted true if home screen has just loaded
     */
    public void onHomeScreenMountChanged(boolean isMounted) {
        // Each change, whether mounting or unmounting, gives the controller a chance to act on a
        // pending push deep link; the initial UI visibility for the device model is then applied
        // on the UI thread.
        mIsHomeScreenMounted = isMounted;
        mController.handlePendingPushMessageDeepLink();
        if (mController != null) {
            this.runOnUiThread(() -> mController.setInitialUiVisibility(Build.MODEL));
        }
    }

    /**
     * Notifies the controller whether the chat client is currently connected.
     * @param isConnected true if chat client is connected.
     */
    public void onChatClientConnectionChanged(boolean isConnected) {
        // A connection change also retries the pending push deep link, just as a mount change
        // does.
        mController.onChatClientConnectionChanged(isConnected);
        mController.handlePendingPushMessageDeepLink();
    }

    /**
     * Listen for push messages sent from the Lanravo Public Bus
     * @param aPush the push message
     */
    @Subscribe
    public void onPushAvailable(PushMessage aPush) {
        // Otto delivers this only while the activity is registered on PUSH_MESSAGE_BUS, which is
        // between onResume and onPause.
        ContraUtils.log("HOME_ACTIVITY", "d", String.format("onPushAvailable: %s", aPush));
        mController.onPushAvailable(aPush);
    }

    public void showInAppNotification(InAppNotification notification) {
        ContraUtils.log("HOME_ACTIVITY", "d", String.format("InAppNotification: %s", notification));
        // The notification is placed into frame_parent_layout through this activity's fragment
        // manager.
        InAppNotification.show(notification, getSupportFragmentManager(), R.id.frame_parent_layout);
    }

    @Override
    public void notificationDismissedEarly() {
        mController.handlePushNotifications();
    }

    @Override
    public void navigatePushMessage(PushMessage pushMessage) {
        // The back stack is first popped to home and the home screen state is unsuspended. A
        // message with a navigation value and a non-empty deepLinkUrl is routed by that value, and
        // values matching no case do nothing more. A null message, or one with no navigation value
        // or an empty URL, goes to the home tab and dismisses any progress dialog. Example:
        // navigation "promo" with a URL whose query has code=ABC emits redeemPromoCode with "ABC".
        popBackStackHome();
        LanravoModule.suspendHomeScreenState(false);
        if (pushMessage != null && pushMessage.navigation != null && !pushMessage.deepLinkUrl.equals("")) {
            switch (pushMessage.navigation) {
                case "tournament":
                    navigateHomeToTab(ReactHomeFragment.Tab.PLAY);
                    break;
                case "leaderboard":
                    navigateHomeToTab(ReactHomeFragment.Tab.LEAGUES);
                    break;
                case "promo":
                    Uri promoCodeUri = Uri.parse(pushMessage.deepLinkUrl);
                    String promoCode = promoCodeUri.getQueryParameter("code");
                    emitRCTDeviceEvent("redeemPromoCode", promoCode);
                    break;
                case "news":
                    emitRCTDeviceEvent("LaunchLanravoNews");
                    break;
                case "invite":
                    navigateTo(new FriendsFragment());
                    break;
                case "chat":
                    WritableNativeMap map = new WritableNativeMap();
                    // The controller derives the chat room name from the message, and
                    // isNotification tells JavaScript the chat menu was opened from a
                    // notification.
                    map.putString("chatRoomName", mController.getChatRoom(pushMessage));
                    map.putBoolean("isNotification", true);
                    emitRCTDeviceEvent("ShowChatMenu", map);
                    break;
                case "trophies":
                    navigateTo(new TrophyHomeFragment());
                    break;
                case "store":
                    navigateHomeToTab(ReactHomeFragment.Tab.STORE);
                    break;
            }
        } else {
            navigateHomeToTab(ReactHomeFragment.Tab.HOME);
            ProgressModalDialog.dismiss(getSupportFragmentManager());
        }
    }

    private void popBackStackHome() {
        try {
            final HomeActivity activity = this;
            Handler mine = new Handler(Looper.getMainLooper());
            // The pop is posted to the main looper so it runs on the UI thread after the current
            // work. popBackStackImmediate("home", 0) pops every entry above the one named "home",
            // keeps that entry, and pops nothing if no such entry exists.
            mine.post(() -> activity.getSupportFragmentManager()
                    .popBackStackImmediate("home", 0));
        } catch (IllegalStateException e) {
            ContraUtils.log(getClass().getSimpleName(), "e", "Error on checking state");
        }
    }

    /**
     * The typed overloads all funnel into one emitter, so callers can send a boolean, a string, a
     * map or no payload; this one sends a null payload.
     */
    public static void emitRCTDeviceEvent(String tag) {
        emitWithRCTDeviceEventEmitter(tag, null);
    }

    public static void emitRCTDeviceEvent(String tag, boolean option) {
        emitWithRCTDeviceEventEmitter(tag, option);
    }

    public static void emitRCTDeviceEvent(String tag, String option) {
        emitWithRCTDeviceEventEmitter(tag, option);
    }

    public static void emitRCTDeviceEvent(String tag, WritableMap option) {
        emitWithRCTDeviceEventEmitter(tag, option);
    }

    /**
     * Events are dropped without notice while React is not set up or has no current context, for
     * example before the first context exists; callers get no error.
     */
    private static void emitWithRCTDeviceEventEmitter(String tag, Object o) {
        if (sReactInstanceManager == null) {
            return;
        }
        ReactContext reactContext = sReactInstanceManager.getCurrentReactContext();
        if (reactContext == null) {
            return;
        }
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(tag, o);
    }

    /**
     * Returns the most recently created instance, or null before any onCreate or after that
     * instance's onDestroy.
     */
    public static HomeActivity getHomeActivity() {
        return sHomeActivity;
    }

    /**
     * Lets tests replace the published instance that getHomeActivity returns and that the static
     * paths use.
     */
    @VisibleForTesting
    public static void setMockHomeActivityForTesting(HomeActivity mockActivity) {
        sHomeActivity = mockActivity;
    }

    private static boolean hasMatchResult = false;
    /**
     * Once true it stays true for the process, which makes checkForWelcomeBack a one-shot.
     */
    private static boolean sHasCheckedWelcomeBack = false;
    private static boolean sShouldCheckWelcomeBack = false;
    public static boolean mIsLandscape;
    public static boolean mIsGalaxyS8;


    /**
     * Written in onCreate and cleared in onDestroy by the same instance; being static, it lets
     * helpers and other classes reach the home activity without holding a reference.
     */
    private static HomeActivity sHomeActivity = null;
    /**
     * Set from the controller in onCreate and not cleared in onDestroy, so it outlives this
     * activity and is shared by later instances.
     */
    private static ReactInstanceManager sReactInstanceManager;

    @Override
    protected void onPause() {
        super.onPause();
        LanravoPreferences preferences = LanravoPreferences.instance(this);

        ContraUtils.log(getClass().getSimpleName(), "d", "onPause");
        // Skip onPause
        if (isUnityDestroyed()) {
            ContraUtils.log(getClass().getSimpleName(), "d", "onPause skip for dead Unity");
            return;
        }

        // React is kept running while sync matchmaking is in progress. An AssertionError from
        // onHostPause is caught and printed so the rest of pause still runs.
        if (sReactInstanceManager != null && !mLanravoUserPreferences.isCurrentlySyncMatchmaking()) {
            try {
                sReactInstanceManager.onHostPause(this);
            } catch (AssertionError e) {
                e.printStackTrace();
            }
        }

        mCognitoLifecycleOwner.onPauseSession();

        // Unregister default bus
        SingletonBus.INSTANCE.unregister(this);
        // Unregistration mirrors onResume, so neither bus delivers to this activity while it is
        // paused.
        SingletonBus.INSTANCE.setPaused(true);

        // Unregister public Lanravo bus
        PushRoutingService.PUSH_MESSAGE_BUS.unregister(this);

        updateAppBadgeCount();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens React's developer menu only when dev support is enabled;
        // otherwise the key goes to the default handling.
        if (sReactInstanceManager != null && sReactInstanceManager.getDevSupportManager().getDevSupportEnabled() && (keyCode == KeyEvent.KEYCODE_MENU)) {
            sReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Navigate to the specific Tab after returning home
     * @param aTab the tab we are navigating to
     */
    public void navigateHomeToTab(ReactHomeFragment.Tab aTab) {
        // The native pop is posted for later, while the event and the tab switch happen now.
        // PopMainNavigatorToRoot asks JavaScript to return its main navigator to the root, so both
        // the native and the React stacks return to the home level.
        popBackStackHome();
        emitRCTDeviceEvent("PopMainNavigatorToRoot");
        ReactHomeFragment.switchToTab(aTab, false);
    }

    /**
     * Navigate to the home tab
     */
    public void navigateHome() {
        navigateHomeToTab(ReactHomeFragment.Tab.HOME);
    }

    /**
     * Display the introductory tutorial
     */
    public void showMainTutorial() {
        // The tutorial starts before the pushed fragments are cleared, so it shows over the bare
        // home screen.
        LanravoModule.startTabTutorial();
        clearFragments();
    }

    /**
     * Show an Match replay view.
     * @param aMatch the Match to watch replay for (MUST contain replayUrl).
     */
    public void gotoReplay(Match aMatch, ReadableMap aPlayer1, ReadableMap aPlayer2) {
        // A progress dialog covers a 300 ms delay before the replay fragment is pushed. The
        // Handler binds to the calling thread's looper, and runOnUiThread moves the work to the UI
        // thread. If either player map is missing, the match-only factory is used and both player
        // maps are ignored.
        ProgressModalDialog.show(getSupportFragmentManager());
        Handler handler = new Handler();
        final HomeActivity activity = this;
        handler.postDelayed(() -> activity.runOnUiThread(() -> {

            // Clean up
            ProgressModalDialog.dismiss(activity.getSupportFragmentManager());

            if(aPlayer1 == null || aPlayer2 == null) {
                activity.navigateTo(WatchReplayFragment.newInstance(aMatch, false));
            } else {
                ArrayList<Player> players = new ArrayList<>();
                players.add(Player.createFromReadableMap(aPlayer1));
                players.add(Player.createFromReadableMap(aPlayer2));

                activity.navigateTo(WatchReplayFragment.newInstance(players, aMatch, false));
            }
        }), 300);
    }

    /**
     * Show an Match replay view for SavedReplays.
     * @param aMatch the Match to watch replay for (MUST contain replayUrl).
     */
    public void gotoReplayFromPLOW(Match aMatch, ReadableMap aPlayer1, ReadableMap aPlayer2) {
        // Same flow as gotoReplay except that WatchReplayFragment.newInstance receives true
        // instead of false.
        ProgressModalDialog.show(getSupportFragmentManager());
        Handler handler = new Handler();
        final HomeActivity activity = this;
        handler.postDelayed(() -> activity.runOnUiThread(() -> {

            // Clean up
            ProgressModalDialog.dismiss(activity.getSupportFragmentManager());

            if(aPlayer1 == null || aPlayer2 == null) {
                activity.navigateTo(WatchReplayFragment.newInstance(aMatch, true));
            } else {
                ArrayList<Player> players = new ArrayList<>();
                players.add(Player.createFromReadableMap(aPlayer1));
                players.add(Player.createFromReadableMap(aPlayer2));

                activity.navigateTo(WatchReplayFragment.newInstance(players, aMatch, true));
            }
        }), 300);
    }


    /**
     * Present the view to share.
     * @param subject the subject to send with the share.
     * @param message the text to send with the share.
     */
    public void presentShareView(String subject, String message, String url, String gameIconUrl, boolean shouldScreenshot) {

        File imageToShow = null;
        if (true == shouldScreenshot) {
            imageToShow = takeScreenshot();
        }
        else if (null != gameIconUrl && !gameIconUrl.equals("")) {
            imageToShow = getImageFile(gameIconUrl);
        }

        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("*/*");

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            if (imageToShow != null) {
                Uri imageUri2 =
                        FileProvider.getUriForFile(this, getPackageName() + ".com.lanravo.fileprovider", imageToShow);
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri2);
            }
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(sharingIntent, "Share image using"));
            imageToShow.deleteOnExit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Update the Activity's title.
     * @param aTitle the title.
     */
    @Override
    public void setTitle(CharSequence aTitle) {
    }

    /**
     * Update the Activity's title.
     * @param aTitleId the string resource id of the title.
     */
    @Override
    public void setTitle(int aTitleId) {
    }

    /**
     * Visible BackStackMonitor fragments get the first chance to handle the press, then native
     * fragments are popped. Only with an empty native stack does React receive it, falling back to
     * the default behavior when React is not set up.
     */
    @Override
    public void onBackPressed() {
        if (checkBackMonitors()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Popping the last native entry reveals the React home screen, so the appearing notice
            // and the profile fetch run before the pop.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                homeActivityIsAppearing();
            }
            getSupportFragmentManager().popBackStack();
        } else {
            if (null != sReactInstanceManager) {
                sReactInstanceManager.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Tells React the home screen appeared and requests the user profile; both callbacks are
     * empty, so the response is discarded here. It needs a stored user to read the id from.
     */
    public void homeActivityIsAppearing() {
        LanravoModule.sendHomeScreenDidAppear();
        User user = LanravoUserPreferences.instance(this).getUser();

        mUserApi.getUserProfile(user.getId(), new retrofit.Callback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Iterate through the fragment manager and check to see if
     * each visible frag is a monitor and if so, let it handle the back press.
     */
    private boolean checkBackMonitors() {
        // Fragments are walked from last added to first, so the top-most visible monitor is asked
        // first, and the first one returning true consumes the press. Null slots and invisible
        // fragments are skipped.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (int i=frags.size()-1;i>=0;i--) {
            Fragment frag = frags.get(i);
            if (null != frag && frag.isVisible() && frag instanceof BackStackMonitor) {
                boolean didHandle = ((BackStackMonitor)frag).onBackPressed();

                if (didHandle) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A progress dialog stays up until the delegate reports a load or a failure. The React
     * callback is stored on the delegate and receives false on failure or true on dismissal, and
     * the ad is displayed against sHomeActivity.
     */
    public void showInterstitialForAdUnit(String androidAdUnit, com.facebook.react.bridge.Callback callback) {
        ProgressModalDialog.show(getSupportFragmentManager());
        MopubEventsDelegate delegate = new MopubEventsDelegate(this);
        delegate.callback = callback;
        AdProviderMoPub.displayAdForUnit(sHomeActivity, androidAdUnit, delegate);
    }

    /**
     * Runs once the React context exists, giving the welcome-back check and the background setup,
     * which both return early without a ready React context, their chance to run. The listener
     * then removes itself, so later context reloads do not repeat this.
     */
    @Override
    public void onReactContextInitialized(ReactContext reactContext) {
        checkForWelcomeBack();
        sReactInstanceManager.removeReactInstanceEventListener(this);
        setupBackground();
    }

    /**
     * Left empty: changes to user preferences are received while registered but not acted on.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences aPrefs, String aKey) {
    }

    @Override
    public void resetPasswordRequestSent() {
        // Confirms to the user that the reset request was sent, when ForgotLoginDialog reports it.
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(
                R.string.skz_password_reset_sent,
                false, true, false);

        dialog.show(getSupportFragmentManager());

    }

    /**
     * Uses reflection on android.view.WindowManagerGlobal to list every window root view in this
     * process, logging each one, and returns the last one listed. Any reflection failure, or an
     * empty list that makes the -1 index throw, falls back to this activity's own window root.
     */
    private View getTopMostRootView() {
        try {
            Class<?> wmgClass = Class.forName("android.view.WindowManagerGlobal");
            Object wmgInstnace = wmgClass.getMethod("getInstance").invoke(null);
            Method    getViewRootNames      = wmgClass.getMethod("getViewRootNames");
            Method    getRootView           = wmgClass.getMethod("getRootView",String.class);
            String[]  rootViewNames         = (String[]) getViewRootNames.invoke(wmgInstnace);
            View[]    views                 = new View[rootViewNames.length];
            for (int i = 0; i < rootViewNames.length; i++) {
                View rootView = (View)getRootView.invoke(wmgInstnace, rootViewNames[i]);
                views[i] = rootView;
                ContraUtils.log("HomeActivity", "d", "Found root view: " + rootViewNames[i] + ": " + rootView);
            }

            return views[views.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
            return this.getWindow().getDecorView().getRootView();
        }
    }

    /**
     * The drawing cache is copied into a new bitmap before the cache is disabled, because
     * disabling it releases the cached bitmap. The file is returned even if the JPEG write failed,
     * and null if the file could not be created or an earlier step threw.
     */
    private File takeScreenshot() {
        View view;
        File imageFile = null;
        try {
            view = getTopMostRootView();
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            imageFile = getLanravoFileDirectory();
            compressBitmapToFile(imageFile, bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return imageFile;
    }

    private File getImageFile(String imageUri) {
        String imagePath = imageUri;
        if (!imageUri.substring(0, 4).equals("file")) {
            System.err.println("file not found; did this url go through ImageHelperModule?");
        } else {
            imagePath = imageUri.substring(7);
        }

        File imageFile = new File(imagePath);

        return imageFile;
    }

    /**
     * Returns a new, empty .jpg file rather than the folder: lanravo_images under the cache
     * directory is created if needed, and null is returned if creation fails.
     */
    private File getLanravoFileDirectory() {
        File imageFile = null;
        try {
            String fileFolder = "lanravo_images";
            File lanravoDir = new File(getApplicationContext().getCacheDir(), fileFolder);

            if (!lanravoDir.exists()) {
                lanravoDir.mkdirs();
            }

            // Each call makes a new uniquely named "Lanravo…jpg" under cacheDir/lanravo_images, so
            // repeated shares never overwrite an earlier image.
            imageFile = File.createTempFile("Lanravo", ".jpg", lanravoDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageFile;
    }

    private void compressBitmapToFile(File file, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 90 of 100; an IOException is printed and may leave an empty or partial
            // file behind.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FragmentManager getHomeFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * With zero or one back-stack entry the logo shows and the title hides, while deeper stacks
     * show the title instead. A click on the back view runs the activity's onBackPressed, and the
     * constructor applies the current state immediately.
     */
    private class StackListener implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
        FragmentManager mManager;
        View mBack;
        View mLogo;
        View mTitle;

        public StackListener(FragmentManager aManager, View aBackButton, View aLogo, View aTitle) {
            mManager = aManager;
            mBack = aBackButton;
            mLogo = aLogo;
            mTitle = aTitle;
            mBack.setOnClickListener(this);
            onBackStackChanged();
        }

        @Override
        public void onClick(View aView) {
            HomeActivity.this.onBackPressed();
        }

        @Override
        public void onBackStackChanged() {
            if (mManager.getBackStackEntryCount() <= 1) {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
            } else {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Bridges interstitial events to the static AdProviderMoPub state and to the React callback.
     * delegate holds the activity to finish after dismissal if it is no longer the current home
     * activity.
     */
    class MopubEventsDelegate implements MoPubInterstitial.InterstitialAdListener {

        public HomeActivity delegate;
        public com.facebook.react.bridge.Callback callback;

        public MopubEventsDelegate(HomeActivity newDelegate) {
            delegate = newDelegate;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // On load the provider is marked ready and the progress dialog is dismissed. The
            // provider's stored interstitial is shown when the loaded one reports ready, and
            // onInterstitialShown then clears the ready flag.
            AdProviderMoPub.readyToDisplayAds = true;
            ProgressModalDialog.dismiss(getSupportFragmentManager());

            if (interstitial.isReady()) {
                AdProviderMoPub.mInterstitial.show();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            // On failure the activity reference is dropped, the React callback receives false, and
            // the provider is torn down.
            delegate = null;
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("Mopub failed to load %s", errorCode.toString()));
            ProgressModalDialog.dismiss(getSupportFragmentManager());

            if (callback != null) {
                callback.invoke(false);
            }

            AdProviderMoPub.onDestroy();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            AdProviderMoPub.readyToDisplayAds = false;
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            // The provider is torn down and the callback receives true at once. Then, 500 ms
            // later, the held activity is finished if it is not the current sHomeActivity, and the
            // reference is released in either case.
            AdProviderMoPub.onDestroy();
            Handler mine = new Handler();
            mine.postDelayed(() -> {
                if (sHomeActivity != delegate && delegate != null) {
                    delegate.finish();
                }
                delegate = null;
            }, 500);

            if (callback != null) {
                callback.invoke(true);
            }
        }
    }

    /**
     * Blocks the calling thread on a zero-permit semaphore until onActivityResult releases it for
     * SCREEN_RECORDING_PERMISSION_CODE, after the capture consent screen is launched on the UI
     * thread. Both the launch and the result need the UI thread, so callers must be on another
     * thread. Approval stores the result code and data in LanravoContext, and a denial still
     * releases the wait.
     */
    public void checkScreenRecordPermission() {
        // The prompt is skipped once mScreenRecordPermissionsAcquired is set or LanravoContext
        // already holds replay result data.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !mScreenRecordPermissionsAcquired && (null == LanravoContext.getReplayResultData())) {
            mScreenRecordingSemaphore = new Semaphore(0);
            final HomeActivity activity = this;
            runOnUiThread(() -> {
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaProjectionManager projectionManager =
                            (MediaProjectionManager) activity.getSystemService(MEDIA_PROJECTION_SERVICE);
                    intent = projectionManager.createScreenCaptureIntent();
                }
                activity.startActivityForResult(intent, SCREEN_RECORDING_PERMISSION_CODE);
            });
            /** Wait for confirmation for user poked permission.
             **/
            mScreenRecordingSemaphore.acquireUninterruptibly();
        }
    }

    /**
     * On success both the full replay settings and the beta-enabled flag are written to
     * LanravoPreferences; a failure only logs and keeps the old values.
     */
    private retrofit.Callback<ReplaySettings> replaySettingsCallback() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        return new retrofit.Callback<ReplaySettings>() {
            @Override
            public void success(ReplaySettings replaySettings, retrofit.client.Response response) {
                ContraUtils.log(getClass().getSimpleName(), "d", "Got replay settings: " + replaySettings.toString());
                prefGlobal.updateReplaySettings(replaySettings);
                prefGlobal.setReplayBetaEnabled(replaySettings.getBetaEnabled());
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                ContraUtils.log(getClass().getSimpleName(), "d", "No response for replay settings");
            }
        };
    }

    /**
     * Request code matched in onActivityResult to release the screen-recording wait.
     */
    private static final int SCREEN_RECORDING_PERMISSION_CODE = 17;
    private boolean mScreenRecordPermissionsAcquired;
    private Semaphore mScreenRecordingSemaphore;

    /**
     * Request codes 9 and 32459 go to the controller's PayPal and billing handlers. The
     * screen-recording code stores the permission and releases the waiting thread, 13002 goes to
     * React Native, and any other code goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 9) {
            mController.handlePayPalActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 32459) {
            mController.onBillingPackageActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == SCREEN_RECORDING_PERMISSION_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                LanravoContext.setReplayPermissions(resultCode, intent);
            }
            mScreenRecordingSemaphore.release();
        } else if (requestCode == 13002) {
            sReactInstanceManager.onActivityResult(this, requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * True whenever the stored settings contain a tutorial_image_url key, whatever its value.
     */
    public boolean isTutorialExists() {
        LanravoPreferences preferences = LanravoPreferences.instance(this);
        return preferences.getSettings().containsKey("tutorial_image_url");
    }

    /**
     * Utility to update the app badge count
     */
    private void updateAppBadgeCount() {
        // Example: 2 unread support messages plus 3 unclaimed trophies with the LTO flag set give
        // a badge of 6. With no stored user the message count is 0.
        int unreadMessages = 0;
        if (mLanravoUserPreferences.getUser() != null) {
            unreadMessages = mLanravoUserPreferences.getUser().getUnreadSupportMessageCount();
        }
        int unclaimedTrophus = mLanravoUserPreferences.getUnclaimedTrophies();
        int activeLTOCount = 0;
        if (mLanravoUserPreferences.getShouldShowLTO()) {
            ++activeLTOCount;
        }
        int badgeCount = unreadMessages + unclaimedTrophus + activeLTOCount;
        ApplicationBadgeManager.setAppBadgeCount(getApplicationContext(), badgeCount);
    }

    /**
     * True from the start of fetchDeviceContacts until a result is delivered; while it is set, new
     * requests return without calling their callbacks.
     */
    private boolean mIsFetchingContacts;
    private com.facebook.react.bridge.Callback mContactsCallback;

    /**
     * Handle request for fetching contacts.
     *
     * @param callback the callback to run once the contacts for the user have been fetched
     * @param context  the react context for accessing the content resolver
     */
    public void fetchDeviceContacts(com.facebook.react.bridge.Callback callback, ReactApplicationContext context) {
        if (mIsFetchingContacts) {
            //don't spam user with permission requests.
            return;
        }
        // The context and callback are kept in fields because, when the permission is missing, the
        // result arrives later through handlePermissionResults. A denial is recorded in
        // preferences before the empty list is sent.
        reactContext = context;
        mContactsCallback = callback;
        mIsFetchingContacts = true;
        PermissionUtils permissions = LanravoApplicationDelegate.getPermissionUtils();
        if (permissions.hasPermission(Manifest.permission.READ_CONTACTS)) {
            invokeContactsCallbackWithDeviceContacts();
        } else {
            permissions.requestPermission(
                    Manifest.permission.READ_CONTACTS,
                    getResources().getString(R.string.needs_permission_title),
                    getResources().getString(R.string.contacts_permission_explanation),
                    getResources().getString(R.string.go_to_contacts_permission_settings),
                    new PermissionUtils.PermissionObserver() {
                        @Override
                        public void onPermissionResult(String permission, boolean success) {
                            if (!success) {
                                mLanravoPreferences.setHasDeniedPermission(Manifest.permission.READ_CONTACTS);
                            }

                            // fetch the contacts (or report none) based on the permission result
                            handlePermissionResults(permission, success);
                        }
                    }
            );
        }
    }

    /**
     * Reads contacts in passes and joins them in memory. Phone numbers and emails are grouped by
     * raw contact id, raw contacts map those ids to aggregate contact ids, and the contacts table
     * supplies each id and display name. Example: raw contacts 5 and 7 both belong to contact 2,
     * with numbers A and B on 5 and C on 7, so contact 2 gets A, B and C. Queries run
     * synchronously on the calling thread, and a null cursor contributes nothing.
     */
    private void invokeContactsCallbackWithDeviceContacts() {
        ContentResolver resolver = reactContext.getContentResolver();
        HashMap<Long, ArrayList<String>> allPhoneNumbers = new HashMap<>();
        HashMap<Long, ArrayList<String>> allEmails = new HashMap<>();
        HashMap<Long, ArrayList<String>> finalPhoneNumbers = new HashMap<>();
        HashMap<Long, ArrayList<String>> finalEmails = new HashMap<>();

        String[] numbersProjection = new String[]{
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        String[] emailsProjection = new String[]{
                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS
        };
        String[] rawContactsProjection = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID
        };

        Cursor allNumbersCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                numbersProjection,
                null,
                null,
                null);
        Cursor allEmailsCursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                emailsProjection,
                null,
                null,
                null);
        Cursor allRawContactsCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                rawContactsProjection,
                null,
                null,
                null);

        if (allNumbersCursor != null) {
            // Column 0 is the raw contact id and column 1 the number, matching the order of
            // numbersProjection; the same pattern holds for the email and raw contact cursors.
            int id = 0;
            int numberColumn = 1;
            while (allNumbersCursor.moveToNext()) {
                // a raw contact id may appear more than once,
                // one row for each of its phone numbers
                long contactRawId = allNumbersCursor.getLong(id);
                String contactPhoneNumber = allNumbersCursor.getString(numberColumn);

                //skip rows without a phone number
                if (contactPhoneNumber == null) {
                    continue;
                }

                ArrayList<String> currentContactPhoneNumbers = allPhoneNumbers.get(contactRawId);

                if (currentContactPhoneNumbers == null) {
                    currentContactPhoneNumbers = new ArrayList<>();
                }

                currentContactPhoneNumbers.add(contactPhoneNumber);
                allPhoneNumbers.put(contactRawId, currentContactPhoneNumbers);
            }
            allNumbersCursor.close();
        }

        if (allEmailsCursor != null) {
            int id = 0;
            int emailColumn = 1;
            while (allEmailsCursor.moveToNext()) {
                // a raw contact id may appear more than once,
                // one row for each of its emails
                long contactRawId = allEmailsCursor.getLong(id);
                String contactEmail = allEmailsCursor.getString(emailColumn);

                if (contactEmail == null) {
                    //skip rows without an email
                    continue;
                }

                ArrayList<String> currentContactEmails = allEmails.get(contactRawId);
                if (currentContactEmails == null) {
                    currentContactEmails = new ArrayList<>();
                }

                currentContactEmails.add(contactEmail);
                allEmails.put(contactRawId, currentContactEmails);
            }

            allEmailsCursor.close();
        }

        //this is the glue code for matching up the multiple numbers to a given contact list.
        if (allRawContactsCursor != null) {
            int id = 0;
            int contactIdColumn = 1;
            while (allRawContactsCursor.moveToNext()) {
                long rawContactRowId = allRawContactsCursor.getLong(id);
                long contactId = allRawContactsCursor.getLong(contactIdColumn);

                ArrayList<String> currentNumbers = allPhoneNumbers.get(rawContactRowId);
                ArrayList<String> currentEmails = allEmails.get(rawContactRowId);
                ArrayList<String> endNumbers = finalPhoneNumbers.get(contactId);
                ArrayList<String> endEmails = finalEmails.get(contactId);

                // The first raw contact's list becomes the contact's list, and later raw contacts
                // of the same contact append to it.
                if (currentNumbers != null) {
                    if (endNumbers == null) {
                        finalPhoneNumbers.put(contactId, currentNumbers);
                    } else {
                        endNumbers.addAll(currentNumbers);
                        finalPhoneNumbers.put(contactId, endNumbers);
                    }
                }

                if (currentEmails != null) {
                    if (endEmails == null) {
                        finalEmails.put(contactId, currentEmails);
                    } else {
                        endEmails.addAll(currentEmails);
                        finalEmails.put(contactId, endEmails);
                    }
                }
            }

            allRawContactsCursor.close();
        }

        String[] contactsProjection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };
        Cursor allContacts = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                contactsProjection,
                null,
                null,
                null);

        ArrayList<Contact> contacts = new ArrayList<>();
        if (allContacts != null) {
            int columnIndex = 0;
            int displayNameIndex = 1;
            while (allContacts.moveToNext()) {
                String contactId = allContacts.getString(columnIndex);
                // Contact ids are read as strings and converted to Long to match the map keys; a
                // contact with no numbers or emails gets null for that array.
                ArrayList<String> numbers = finalPhoneNumbers.get(Long.valueOf(contactId));
                ArrayList<String> emails = finalEmails.get(Long.valueOf(contactId));

                String displayName = allContacts.getString(displayNameIndex);
                String[] nameParts;

                // Example: "First Middle Last" yields first name "First" and last name "Last",
                // dropping the middle part. A single word leaves the last name empty, and a null
                // display name yields an empty first name while displayName stays null.
                if (displayName != null) {
                    nameParts = displayName.split(" ");
                } else {
                    nameParts = new String[] { "" };
                }

                String firstName = nameParts[0];
                String lastName = "";

                if (nameParts.length > 1) {
                    lastName = nameParts[nameParts.length - 1];
                }

                Contact contact = Contact.createContact(
                        displayName,
                        firstName,
                        lastName,
                        numbers == null ? null : numbers.toArray(new String[numbers.size()]),
                        emails == null ? null : emails.toArray(new String[emails.size()]),
                        contactId);
                contacts.add(contact);
            }

            allContacts.close();
        }

        WritableArray contactsReactMap = Contact.asWritableArray(contacts);
        // The busy flag is cleared before the callback runs, so a new request made from inside the
        // callback is accepted. The callback receives a null error followed by the contacts array.
        mIsFetchingContacts = false;
        if (mContactsCallback != null) {
            mContactsCallback.invoke(null, contactsReactMap);
        }
    }

    /**
     * Sends an empty array with a null error after the contacts permission is denied.
     */
    private void invokeContactsCallbackWithNoContacts() {
        mIsFetchingContacts = false;
        mContactsCallback.invoke(null, Contact.asWritableArray(new ArrayList<>()));
    }

    public void sendLocalNotification(String title, String bodyText) {

        Intent notifyIntent = new Intent(this, HomeActivity.class);
        // Tapping the notification opens HomeActivity with SYNC_LOCAL_NOTIFICATION, which
        // handleLaunchIntent turns into a switchToTab event for PLAY.
        notifyIntent.putExtra("SYNC_LOCAL_NOTIFICATION", true);

        // The mask keeps the low 28 bits of the clock, so the cast yields a non-negative int that
        // usually differs between calls. Used as the PendingIntent request code, it gives each
        // notification its own PendingIntent.
        int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);

        PendingIntent onPressIntent = PendingIntent.getActivity(this, uniqueInt, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Drawable icon = getPackageManager().getApplicationIcon(getApplicationInfo());
        Bitmap bitmapIcon = AppUtils.getBitmapFromDrawable(icon);

        // The channel id is set explicitly for Android O and later, and priority 1 equals
        // NotificationCompat.PRIORITY_HIGH, which governs heads-up behavior on older versions.
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(bodyText)
                .setContentIntent(onPressIntent)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.drawable.search_icon)
                .setLargeIcon(bitmapIcon)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText))
                .setPriority(1)
                .setDefaults(Notification.DEFAULT_SOUND).build();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is created first; creating an existing channel again does not
        // duplicate it.
        initializeNotificationChannel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(mChannel);
        }

        // Every local notification uses id 0, so a new one replaces any previous one still
        // showing.
        notificationManager.notify(0, notification);
    }

    /**
     * Builds the channel object once per activity instance, at high importance, on Android O and
     * later; on older versions mChannel stays null and is never passed on.
     */
    private void initializeNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mChannel == null) {
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        }
    }

    private boolean mIsHomeScreenMounted;

    /**
     * Reflects the last value reported through onHomeScreenMountChanged; false until the first
     * report.
     */
    public boolean isHomeScreenMounted(){
        return mIsHomeScreenMounted;
    }

    /**
     * Static forwarder, so callers without an activity can set the chat room the controller uses.
     */
    public static void setCurrentChatRoomName(String chatroom) {
        HomeActivityControllerImpl.setChatRoom(chatroom);
    }
    
    /**
     * READ_CONTACTS results complete the pending contacts request with either the device contacts
     * or an empty list; other permissions are only logged.
     */
    private void handlePermissionResults(String permission, boolean success) {
        switch (permission) {
        case Manifest.permission.READ_CONTACTS:
            if (success) {
                invokeContactsCallbackWithDeviceContacts();
            } else {
                invokeContactsCallbackWithNoContacts();
            }
            break;
        default:
            ContraUtils.log("HOME_ACTIVITY", "d", "Unhandled Permission: " + permission + ": " + success);
            break;
        }
    }

    /**
     * Binds Controller to HomeActivityControllerImpl in HomeActivityScope, so every Controller
     * injected within one HomeActivity component is the same instance.
     */
    @dagger.Module abstract static class AbstractModule {
        @HomeActivityScope
        @NonNull @Binds public abstract Controller bindController(
                HomeActivityControllerImpl controller);
    }

    /**
     * Here, we may add providers required only in the context of HomeActivity
     */
    @dagger.Module public class ActivityModule {
    }

    /**
     * Scope annotation for HomeActivity scoped dependencies
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface HomeActivityScope { }


    /**
     * Contract between {@link HomeActivity} and {@link HomeActivityControllerImpl}
     */
    public interface Controller {
        /**
         * onStop passes false here each time the activity stops with the Unity host alive.
         */
        void updateOTAPackage(boolean shouldCheckForUpdates);

        void updatePayPalContext();

        void handlePushNotifications();



        void handlePendingPushMessageDeepLink();


        /**
         * Callers here pass Build.MODEL, as they do for setupSystemUiVisibility.
         */
        void setInitialUiVisibility(String deviceModel);

        /**
         * onCreate passes the launch extras here rather than the saved instance state.
         */
        void setupReactRootView(@Nullable Bundle savedInstance);

        boolean useDeveloperSupport();

        ReactInstanceManager getReactInstanceManager();

        void setActivity(HomeActivity activity);

        void clearPushNotifications();

        void setupSystemUiVisibility(String deviceModel);

        void handleStoredNotifications();

        void onPushAvailable(PushMessage aPush);

        void handlePushMessageDeepLink(PushMessage pushMessage);

        void handlePayPalActivityResult(int requestCode, int resultCode, Intent data);

        void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Used when routing a "chat" push message to supply the room name sent with ShowChatMenu.
         */
        String getChatRoom(PushMessage pushMessage);
        void onChatClientConnectionChanged(boolean connected);
    }

    /**
     * onResumeSession runs in onResume after React resumes and onPauseSession runs in onPause,
     * each only when the Unity check passes.
     */
    public interface CognitoLifecycleOwner {
        void onResumeSession();
        void onPauseSession();
    }
}
