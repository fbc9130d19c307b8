package com.lanravo.react.modules;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.regions.Regions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiCommon;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.FAQFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Device;
import com.lanravo.model.Match;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.MopubPreloadInterstitialDelegate;
import com.lanravo.push.local.LocalNotificationService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.views.SpotlightMaskedViewManager;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.tracking.LanravoIdentityProvider;
import com.lanravo.util.ApplicationBackgroundMonitor;
import com.lanravo.util.ConcurrencyUtil;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceDirector;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.music.LanravoAudioController;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dagger.BindsInstance;
import dagger.Provides;
import dagger.Subcomponent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Bridge module exposed to JS as "LanravoModule". The latest instance is kept statically, so native
 * code can emit events to JS through the static helpers.
 */
public class LanravoModule extends ReactContextBaseJavaModule
        implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoModule> {

    public static final String TAG = "LANRAVO_MODULE";
    private static final String SERVER_URL = "SERVER_URL";
    private static final String OTA_BASE_PACKAGE_URL = "OTA_BASE_PACKAGE_URL";
    private static final String CUSTOM_THEME_URL = "CUSTOM_THEME_URL";
    private static final String Locale = "Locale";
    private static final String Orientation = "Orientation";
    private static final String App = "App";
    private static final String PORTRAIT = "PORTRAIT";
    private static final String LANDSCAPE = "LANDSCAPE";
    public static final String COUNTRY_LIST = "SKZCountryList";
    public static final String COUNTRIES = "countries";
    public static final String LIST_SORTED = "listSortedByName";
    private static final String Name = "Name";
    private static final String AppVersion = "AppVersion";
    private static final String IconPath = "IconPath";
    static final String PRACTICE_CURRENCY_ICON_KEY = "practiceCurrencyFullIconLargeURI";
    private static final String GameId = "GameId";
    private static final String PackageId = "PackageId";
    private static final String DISCONNECT_CHAT = "DisconnectChat";
    private static final String IsLandscape = "IsLandscape";
    /**
     * Static, and null until syncCognitoValues opens the dataset. Get, set and sync throw
     * NullPointerException before that.
     */
    private static Dataset mDataset;
    /**
     * Reset before a preloaded interstitial is shown. Its value is reported when the interstitial
     * callback fires.
     */
    private static boolean userDidDeepLink = false;
    /**
     * Set once, when the class loads. getSessionLengthInMillis measures from that moment.
     */
    protected static long sessionLengthMillis = System.currentTimeMillis();

    @Inject
    @NonNull
    ConcurrencyUtil mConcurrencyUtil;

    @Inject
    @NonNull
    NetworkConnectivityManager mNetworkConnectivityManager;

    @Inject
    @NonNull
    DeviceUtils mDeviceUtils;

    @Inject
    @NonNull
    LocationUtils mLocationUtils;

    @Inject
    @NonNull
    UserApi mUserApi;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    @NonNull
    LanravoReactNativeController mReactController;

    @Inject
    @NonNull
    ReportScoreManager mReportScoreManager;

    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;

    @Inject
    @NonNull
    SKZCrashlyticsUtils mSKZCrashlyticsUtils;

    @VisibleForTesting
    Component mLanravoModuleComponent;

    private static LanravoModule sInstance = null;
    private SaveAccountFlowListener saveAccountFlowCompletion;
    private MopubPreloadInterstitialDelegate mMopubDelegate;
    private AccountAuthController authController;
    private LanravoPicassoTarget mTarget;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent appComponent, LanravoModule target) {
        // ProviderModule is an inner class and needs an enclosing instance, so it is passed to the
        // builder.
        mLanravoModuleComponent = appComponent.lanravoModuleBuilder()
                .lanravoModule(target)
                .providerModule(new ProviderModule())
                .build();
        mLanravoModuleComponent.inject(target);
    }

    @dagger.Module
    public class ProviderModule {
        @LanravoModuleScope
        @Provides
        @Nullable
        ConnectivityManager provideConnectivityManager(Context context) {
            // Nullable because getSystemService may return null.
            return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * Publishes itself for the static helpers, then injects fields. The fields are set before any
     * bridge call can reach this module.
     */
    public LanravoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        authController = AccountAuthController.getInstance(reactContext);
        sInstance = this;
        inject(LanravoApplicationDelegate.getComponent(), this);
    }

    public static LanravoModule getInstance() {
        return sInstance;
    }

    @Override
    public String getName() {
        return "LanravoModule";
    }

    /**
     * mError is never invoked. The id always goes to mSuccess.
     */
    @ReactMethod
    public void getUserId(Callback mError, Callback mSuccess) {
        String currentUserId = LanravoPreferences.instance(this.getReactApplicationContext()).getCurrentUserId();
        mSuccess.invoke(currentUserId);
    }

    /**
     * React Native reads these constants once, when the module is exposed to JS. Later changes to
     * the underlying preferences do not reach JS through them.
     */
    @Override
    public Map<String, Object> getConstants() {
        ReactApplicationContext context = this.getReactApplicationContext();
        LanravoPreferences preferences = LanravoPreferences.instance(context);
        Map<String, Object> constants = new HashMap<>();
        constants.put(SERVER_URL, preferences.getLanravoGameUrl());
        constants.put(Locale, java.util.Locale.getDefault().getLanguage());
        String otaBasePackageURL = preferences.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        constants.put(OTA_BASE_PACKAGE_URL, otaBasePackageURL);
        constants.put(CUSTOM_THEME_URL, LanravoStyleManager.getCustomThemeUrl(context));

        Map<String, Object> application = new HashMap<>();
        Resources res = context.getResources();
        application.put(Name, getAppLabel(context));
        application.put(AppVersion, getAppVersion(context));
        int iconId = context.getApplicationInfo().icon;
        // An icon id of 0 means the app declares no icon. IconPath is then left out.
        if (iconId != 0) {
            // getResourceName returns "package:type/name". Keeping the part after the colon gives
            // a path such as "mipmap/ic_launcher".
            String[] iconPathParts = res.getResourceName(iconId).split(":");
            String iconPath = iconPathParts[iconPathParts.length - 1];

            // From API 26 the path is given to JS with "_foreground" appended.
            if (Build.VERSION.SDK_INT >= 26) {
                iconPath = iconPath + "_foreground";
            }

            application.put(IconPath, iconPath);
        }
        application.put(GameId, preferences.getGameId());
        application.put(PackageId, context.getApplicationContext().getPackageName());
        application.put(Orientation, mDeviceUtils.getOrientation());
        application.put(PackageId, context.getApplicationContext().getPackageName());
        // Compares case-sensitively with "landscape".
        application.put(IsLandscape, preferences.getLanravoOrientation().equals("landscape"));
        constants.put(App, application);
        constants.put(COUNTRY_LIST, getCountriesMap());

        Map<String, String> destinations = new HashMap<>();
        String destKeys[] = {
                "InviteFriends",
                "ReplayBeta",
                "AchievementsMenu",
                "AccountMenu",
                "HelpCenterMenu",
                "AccountBalance",
                "Withdraw",
                "ChangeUsername",
                "ChangePassword",
                "SwitchAccounts",
                "Logout",
                "GameTutorial",
                "FAQ",
                "ContactUs",
                "SupportMessages",
        };

        // Each destination maps to its own name, so JS refers to destinations through these
        // constants.
        for (String value : destKeys) {
            destinations.put(value, value);
        }
        constants.put("Destinations", destinations);
        return constants;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Clears the static reference only while it still points here. Tearing down an older
        // module therefore does not drop a newer one.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    public static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // Do Nothing
        }

        // Falls back to "Unknown" when the package cannot be found.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    public static int getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ContraUtils.log("LanravoModule", "e", "Unable to get package info for name");
        }
        // Returns 0 when package info is unavailable.
        return pkgInfo != null ? pkgInfo.versionCode : 0;
    }

    public static void pushTicketzOTA() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("DisplayTicketz", "");
        }
    }

    public static void pushPlayerProfileOTA() {
        LanravoModule.getInstance().getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("ProfileWasUpdated", "");
    }

    public static void disconnectChat() {
        HomeActivity.emitRCTDeviceEvent(DISCONNECT_CHAT, "");
    }

    public static void switchToTab(String tabIndex) {
        if (LanravoModule.getInstance() == null) { return; }
        if (LanravoModule.getInstance().getReactApplicationContext() == null) { return; }

        if (LanravoModule.getInstance().getReactApplicationContext().hasActiveCatalystInstance()) {
            LanravoModule.getInstance().getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("switchToTab", tabIndex);
        }
    }

    /**
     * Pattern shared by the emitters below: events are dropped, not queued, when there is no
     * module or no active React instance.
     */
    public static void updateUser() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("UpdateUserSummary", null);
        }
    }

    public static void startTabTutorial() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("startTabTutorial", null);
        }
    }

    public static void sendUserLogOutEvent() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("UserHasChanged", null);
        }
    }

    public static void sendAppInForeground() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("AppInForeground", null);
        }
    }

    public static void sendHomeScreenDidAppear() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("HomeScreenDidAppear", null);
        }
    }

    /**
     * Clears the pending notification text even when the event cannot be sent.
     */
    public static void sendUserLogOutCancelSyncMatchmaking() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }
        module.setLocalNotificationListener(null, null);

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("CancelMatchmaking", null);
        }
    }

    public static void sendShowPlayerDetails(WritableMap user) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("ShowPlayerDetails", user);
        }
    }

    public static void suspendHomeScreenState(boolean shouldSuspend) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            WritableMap params = Arguments.createMap();
            params.putBoolean("shouldSuspend", shouldSuspend);
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("suspendHomeScreenState", params);
        }
    }

    public static void handleMatchIdError(String matchId) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            WritableMap params = Arguments.createMap();
            params.putString("matchId", matchId);
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit( "MatchIdError", params);
        }
    }

    /**
     * Marks these tutorials as already seen. commit writes synchronously, so the flags are stored
     * before this returns.
     */
    public static void disableTutorialsForLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("lanravo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("SKZFTUEMatchStreamTutorialViewed", true);
        editor.putBoolean("SKZFTUETabTutorialViewed", true);
        editor.putBoolean("@@@FTUE@@@hasSeenStoreTutorialSKZ", true);
        editor.commit();
    }

    /**
     * The completion is stored only when the event is actually emitted, and it replaces any stored
     * one. JS later runs or clears it.
     */
    public static void displaySaveAccountFlow(WritableMap ageVerifyOptions,
            WritableMap saveAccountOptions,
            WritableMap emailVerifyOptions,
            final SaveAccountFlowListener completionBlock) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            return;
        }

        if ((module.getReactApplicationContext() != null)
                && module.getReactApplicationContext().hasActiveCatalystInstance()) {
            module.saveAccountFlowCompletion = completionBlock;
            WritableMap params = Arguments.createMap();
            params.putMap("emailVerifyProps", emailVerifyOptions);
            params.putMap("saveAccountProps", saveAccountOptions);
            params.putMap("ageVerifyProps", ageVerifyOptions);
            module.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("DisplaySaveAccountFlow", params);
        }
    }

    /**
     * Waits for HomeActivity by retrying every 150 ms, with no limit. The promise resolves with
     * "landscape" or "portrait" only through the layout listener below. If no layout change of the
     * content view follows, it stays pending.
     */
    private void setOrientation(final int requestedOrientation, final Promise promise) {
        if (HomeActivity.getHomeActivity() == null) {
            // new Handler() binds to the calling thread's Looper, so the retry runs on that
            // thread.
            final Handler mHandler = new Handler();
            mHandler.postDelayed(() -> {
                setOrientation(requestedOrientation, promise);
            }, 150);
        } else {
            UiThreadUtil.runOnUiThread(() -> {
                final View view = HomeActivity.getHomeActivity().findViewById(android.R.id.content);
                String orientation;
                if (DeviceUtils.isLandscapeOrientation(requestedOrientation)) {
                    orientation = "landscape";
                } else {
                    orientation = "portrait";
                }
                LanravoPreferences preferences = LanravoPreferences.instance();

                final String lanravoOrientation = orientation;
                final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removing itself first keeps later layouts from resolving the promise
                        // again. Posting the resolve lets the current layout pass finish first.
                        view.removeOnLayoutChangeListener(this);
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                promise.resolve(lanravoOrientation);
                            }
                        });
                    }
                };

                view.addOnLayoutChangeListener(layoutListener);
                HomeActivity.getHomeActivity().setRequestedOrientation(requestedOrientation);
                // Stores "landscape" for landscape requests and null for all others.
                preferences.setCurrentPresentationOrientation(DeviceUtils.isLandscapeOrientation(requestedOrientation) ? lanravoOrientation : null);
            });
        }
    }

    /**
     * Without a landscape game presentation, the promise resolves "portrait" at once and
     * orientation is left unchanged.
     */
    @ReactMethod
    public void enterGamePresentationOrientation(Promise promise) {
        LanravoPreferences preferences = LanravoPreferences.instance();
        if (preferences.hasLandscapeGamePresentationOrientation()) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, promise);
        } else {
            promise.resolve("portrait");
        }
    }

    @ReactMethod
    public void exitGamePresentationOrientation(Promise promise) {
        LanravoPreferences preferences = LanravoPreferences.instance();
        if (preferences.hasLandscapeGamePresentationOrientation()) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, promise);
        } else {
            promise.resolve("portrait");
        }
    }

    @ReactMethod
    public void gamePresentationOrientation(Callback orientation) {
        LanravoPreferences preferences = LanravoPreferences.instance();
        orientation.invoke(preferences.hasLandscapeGamePresentationOrientation() ? LANDSCAPE : PORTRAIT);
    }

    /**
     * Reads the activity's requested orientation, so HomeActivity must exist.
     */
    @ReactMethod
    public void currentPresentationOrientation(Callback orientation) {
        int requestedOrientation = HomeActivity.getHomeActivity().getRequestedOrientation();
        orientation.invoke(DeviceUtils.isLandscapeOrientation(requestedOrientation) ? LANDSCAPE : PORTRAIT);
    }

    @ReactMethod
    public void onLaunchDataUpdated(String launchData) {
        mReactController.onLaunchDataUpdated(launchData);
    }

    @ReactMethod
    public void clearStoredSaveAccountFlowCompletion() {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) { return; }

        if (module.saveAccountFlowCompletion == null) { return; }
        module.saveAccountFlowCompletion = null;
    }

    /**
     * Runs the stored completion at most once, then clears it. The callback gets false when there
     * was nothing to run.
     */
    @ReactMethod
    public void executeStoredSaveAccountFlowCompletion(Callback completion) {
        LanravoModule module = LanravoModule.getInstance();
        if (module == null) {
            completion.invoke(false);
            return;
        }

        if (module.saveAccountFlowCompletion == null) {
            completion.invoke(false);
            return;
        }
        module.saveAccountFlowCompletion.invokeCompletion();
        module.saveAccountFlowCompletion = null;
        completion.invoke(true);
    }

    /**
     * true lets the window resize for the soft keyboard. false leaves the layout untouched.
     */
    @ReactMethod
    public void setEnabledKeyboardManager(final boolean toggle) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toggle) {
                    HomeActivity.getHomeActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    HomeActivity.getHomeActivity().getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        });
    }

    /**
     * The UI block runs on the UI thread after pending view operations, so the tag resolves to its
     * native view.
     */
    @ReactMethod
    public void resetUnderlyingTextInput(final int tag) {
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                InputMethodManager imm =
                        (InputMethodManager) HomeActivity.getHomeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.restartInput(nativeViewHierarchyManager.resolveView(tag));
                }
            }
        });
    }

    @ReactMethod
    public void doesFileExistAtPath(final String resourcePath, Callback callback) {
        Resources res = this.getReactApplicationContext().getResources();
        String strippedResourcePath = resourcePath
                .replace(".png", "")
                .replace("@2x", "")
                .replace("_SKZ", "");
        int resId = res.getIdentifier(strippedResourcePath, "drawable",
                this.getReactApplicationContext().getPackageName());
        callback.invoke((resId != 0), strippedResourcePath);
    }

    @ReactMethod
    public void showFragment(String fragmentName) {
        String className = "com.lanravo.react." + fragmentName + "Fragment";
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            ContraUtils.log(this.getClass().getSimpleName(), "d", "ClassNotFoundException");
        }
    }

    @ReactMethod
    public void showFAQWithPageTitle(String initialTitle) {
        FAQFragment faq = new FAQFragment();
        faq.setInitialPageTitle(initialTitle);
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().navigateTo(faq);
        }
    }

    @ReactMethod
    public void gotoDestination(String destination, ReadableMap frame, ReadableMap data) {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().gotoDestination(destination, frame, data);
        } else {
            // Retries every 200 ms, with no limit, until HomeActivity exists.
            final Handler mHandler = new Handler();
            mHandler.postDelayed(() -> {
                gotoDestination(destination, frame, data);
            }, 200);
        }
    }

    @ReactMethod
    public void gotoHome() {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().gotoHome();
        }
    }

    @ReactMethod
    public void gotoLeague() {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().navigateHomeToTab(ReactHomeFragment.Tab.LEAGUES);
        }
    }

    @ReactMethod
    public void gotoReplay(ReadableMap matchDict, ReadableMap self, ReadableMap opponent) {
        Match match = Match.createFromReadableMap(matchDict);
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().gotoReplay(match, self, opponent);
        }
    }

    @ReactMethod
    public void gotoReplayFromPLOW(ReadableMap matchDict, ReadableMap self, ReadableMap opponent) {
        Match match = Match.createFromReadableMap(matchDict);
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().gotoReplayFromPLOW(match, self, opponent);
        }
    }

    @ReactMethod
    public void presentShareView(String subject, String message, String shareUrl, String imageName,
            boolean withTakeScreenshot) {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity()
                    .presentShareView(subject, message, shareUrl, imageName, withTakeScreenshot);
        }
    }

    @ReactMethod
    public void showPromoCodeGrantedCongrats(ReadableMap promoCodeResults) {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().showPromoCodeCongrats(promoCodeResults);
        }
    }

    /**
     * Missing cashPrize, zPrize or ticketzPrize keys throw before anything is posted.
     */
    @ReactMethod
    public void displayWelcomeBackResults(ReadableArray matches, ReadableMap results) {
        ArrayList<Match> matchDataList = new ArrayList<Match>();
        for (int i = 0; i < matches.size(); i++) {
            matchDataList.add(Match.createFromReadableMap(matches.getMap(i)));
        }

        MatchSummaryEvent summaryEvent = new MatchSummaryEvent();
        summaryEvent.totalCash = results.getDouble("cashPrize");
        summaryEvent.totalZ = results.getInt("zPrize");
        summaryEvent.totalTicketz = results.getInt("ticketzPrize");
        summaryEvent.matches = matchDataList;
        SingletonBus.INSTANCE.post(summaryEvent);
    }

    @ReactMethod
    public void getLocale(Callback callback) {
        String lang = java.util.Locale.getDefault().getDisplayLanguage();
        callback.invoke(lang);
    }

    private WritableMap getCountriesMap() {
        // US is moved to the front. The rest keep the order getISOCountries returns. Display names
        // are in the default locale. The countries map is keyed by code.
        String[] isoCountries = java.util.Locale.getISOCountries();
        List<String> isoCountriesList = new ArrayList<>();
        Collections.addAll(isoCountriesList, isoCountries);
        isoCountriesList.remove("US");
        isoCountriesList.add(0, "US");

        WritableMap countriesMap = Arguments.createMap();
        WritableArray countriesList = Arguments.createArray();
        WritableMap countries = Arguments.createMap();

        for (int i = 0; i < isoCountriesList.size(); i++) {
            Locale countryLocale = new Locale("", isoCountriesList.get(i));
            countriesList.pushString(countryLocale.getDisplayCountry());
            countries.putString(countryLocale.getCountry(), countryLocale.getDisplayCountry());
        }

        countriesMap.putArray(LIST_SORTED, countriesList);
        countriesMap.putMap(COUNTRIES, countries);

        return countriesMap;
    }

    @ReactMethod
    public void getISOCountries(Callback callback) {
        callback.invoke(getCountriesMap());
    }

    @ReactMethod
    public void updateUserBalance(double lanravoCash, int loyaltyPoints, double ticketz) {

        LanravoUserPreferences userPrefs = HomeActivity.getHomeActivity().prefs();
        User user = userPrefs.getUser();
        user.setCashBalance(lanravoCash);
        user.setZBalance(loyaltyPoints);
        userPrefs.updateUser(user);
    }

    @ReactMethod
    public void resetLocationManager(Callback callback) {
        mLocationUtils.getForceUpdatedLocation(mLocation -> {
            callback.invoke(mLocation != null);
        });
    }

    @ReactMethod
    public void showInterstitialForAdUnit(String adUnit, Callback callback) {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().showInterstitialForAdUnit(adUnit, callback);
        }
    }

    @ReactMethod
    public void updateNativeUser() {
        updateNativeUserWithRetryCount(0);
    }

    /**
     * At most four attempts: the first call plus up to three retries. Each attempt shows the
     * progress dialog, and each result dismisses it.
     */
    private void updateNativeUserWithRetryCount(final int retryCount) {
        ProgressModalDialog.show(HomeActivity.getHomeActivity().getHomeFragmentManager());
        Activity activity = HomeActivity.getHomeActivity();
        mUserApi.getUser(new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
                LanravoUserPreferences userPref = LanravoUserPreferences.instance(activity);
                userPref.updateUser(user);
            }

            @Override
            public void failure(RetrofitError error) {
                int newRetryCount = retryCount;
                if (newRetryCount < 3) {
                    newRetryCount++;
                    updateNativeUserWithRetryCount(newRetryCount);
                }
                ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
            }
        });
    }

    @ReactMethod
    public void fetchDynamicDeviceInfo(Callback callback) {
        Context context = this.getReactApplicationContext();
        WritableMap deviceMap = new Device.Builder()
                .setID(DeviceDirector.getDeviceID())
                .setWiFi(DeviceDirector.getWiFi(context))
                .setRooted(DeviceDirector.getRooted(context))
                .setGPS(DeviceDirector.getGPS(context))
                .setNetworkLocation(DeviceDirector.getNetLocation(context))
                .setLocationServices(DeviceDirector.getLocationServices())
                .setMockLocation(DeviceDirector.getMockLocation())
                .create();
        callback.invoke(deviceMap);
    }

    /**
     * Runs on a new thread. Looper.prepare lets code on it create Handlers, and it cannot fail on
     * a fresh thread.
     */
    @ReactMethod
    public void getDeviceContacts(Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                HomeActivity.getHomeActivity().fetchDeviceContacts(callback, getReactApplicationContext());
            }
        }).start();
    }

    /**
     * Destroys any previous interstitial before loading a new one, so only the latest ad unit is
     * preloaded.
     */
    @ReactMethod
    public void beginLoadingInterstitialForAdUnit(final String adUnit) {
        final String finalAdUnit = adUnit;

        HomeActivity.getHomeActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdProviderMoPub.onDestroy();
                mMopubDelegate = new MopubPreloadInterstitialDelegate(HomeActivity.getHomeActivity());
                AdProviderMoPub.displayAdForUnit(HomeActivity.getHomeActivity(), finalAdUnit,
                        mMopubDelegate);
            }
        });
    }

    /**
     * The callback gets false when no interstitial or no delegate exists. Otherwise it reports
     * userDidDeepLink, which the delegate calls back with: whether the user followed the ad.
     */
    @ReactMethod
    public void displayPreloadedInterstitialIfLoaded(final Callback callback) {
        HomeActivity.getHomeActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userDidDeepLink = false;
                if (AdProviderMoPub.mInterstitial != null) {
                    if (mMopubDelegate != null) {

                        mMopubDelegate.displayInterstitialIfLoaded(new Callback() {
                            @Override
                            public void invoke(Object... args) {
                                userDidDeepLink = (Boolean) args[0];
                                callback.invoke(userDidDeepLink);
                            }
                        });
                    } else {
                        callback.invoke(false);
                    }
                } else {
                    callback.invoke(false);
                }
            }
        });
    }

    @ReactMethod
    public void showCoinShower(ReadableMap params) {
        final HomeActivity activity = HomeActivity.getHomeActivity();
        if ((activity == null)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadImage(activity, params);
            }

        });
    }

    /**
     * The animation starts only when the icon bitmap loads. A failed load is logged and nothing is
     * shown.
     */
    private void loadImage(final HomeActivity activity, final ReadableMap params) {
        if (activity == null) {
            return;
        }

        final Uri uri = LanravoStyleManager.getImageUri(PRACTICE_CURRENCY_ICON_KEY, activity, false);

        // Use picasso to download image from internet and display coin showers with that image
        Picasso.get().load(uri).into(LanravoPicassoTarget.instance(activity, params, uri));
    }

    /**
     * Picasso holds targets only weakly, so the static instance keeps the current target reachable
     * until the bitmap arrives. A target is reused only for the same activity and uri. A reused
     * target takes the params of the latest call.
     */
    private static class LanravoPicassoTarget implements Target {
        private static LanravoPicassoTarget instance = null;
        private ReadableMap params;
        private Uri uri;
        private HomeActivity activity;

        private LanravoPicassoTarget(HomeActivity activity, ReadableMap params, Uri uri) {
            super();
            this.activity = activity;
            this.params = params;
            this.uri = uri;
        }

        public static Target instance(HomeActivity activity, ReadableMap params, Uri uri) {
            if ((instance == null) || (instance.activity != activity) || !instance.uri.equals(uri)) {
                instance = new LanravoPicassoTarget(activity, params, uri);
            }
            instance.params = params;
            return instance;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ContraUtils.log(TAG, "d", "Picasso onBitmapLoaded: " + bitmap);
            executeCoinShowAnimation(params, bitmap, activity);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            ContraUtils.log(TAG, "e", "Picasso Unable to fetch image for " + PRACTICE_CURRENCY_ICON_KEY);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            ContraUtils.log(TAG, "d", "Picasso loading: " + uri);
        }
    }

    /**
     * Flies up to 10 copies of coinImage from startPoint to endPoint along randomized quadratic
     * curves. Each coin grows, shrinks to endSize and fades out. It adds views, so it must run on
     * the UI thread.
     */
    private static void executeCoinShowAnimation(ReadableMap params, Bitmap coinImage, final HomeActivity activity) {
        // Any exception, such as a missing key in params, stops further coins from being added.
        // Coins already started keep animating.
        try {
            WindowManager wm = activity.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            Random generator = new Random();
            // endSize width is in dp and is multiplied by density to get pixels. Example: 40 dp at
            // density 3.0 is 120 px.
            double ballSizePixels = params.getMap("endSize").getDouble("width") * metrics.density;
            final FrameLayout animationParentView =
                    (FrameLayout) HomeActivity.getHomeActivity().findViewById(R.id.frame_parent_layout);

            final Point start = new Point(
                    (int) (params.getMap("startPoint").getDouble("x") * metrics.density),
                    (int) (params.getMap("startPoint").getDouble("y") * metrics.density));

            ExtraDimensionsModule extraDimensionsModule = LanravoApplicationDelegate.getReactController()
                    .getReactInstanceManager()
                    .getCurrentReactContext()
                    .getNativeModule(ExtraDimensionsModule.class);
            // Unboxing assumes STATUS_BAR_HEIGHT is published as a Float. A missing module, a null
            // value or another type throws and is caught below.
            float statusBarHeight = (Float) extraDimensionsModule.getConstants().get("STATUS_BAR_HEIGHT");

            // The end point is shifted left and up by one end-size coin, and up again by the
            // status bar height. Example: density 3, endPoint (100, 200), a 40 dp coin (120 px)
            // and a 72 px status bar give (180, 408).
            final Point end = new Point(
                    (int) ((params.getMap("endPoint").getDouble("x") * metrics.density)
                            - ballSizePixels),
                    (int) ((params.getMap("endPoint").getDouble("y") * metrics.density)
                            - statusBarHeight
                            - ballSizePixels));
            // coinCount is capped at 10. A missing key, a non-numeric value or zero falls back to
            // a random 5 to 10 coins. A negative count stays negative, and no coins are drawn.
            int maxCoins = 0;
            if (params.hasKey("coinCount")
                    && params.getType("coinCount").equals(ReadableType.Number)) {
                maxCoins = params.getInt("coinCount");
                maxCoins = Math.min(maxCoins, 10);
            }
            if (maxCoins == 0) {
                maxCoins = generator.nextInt(6) + 5; // 5 - 10
            }

            // Each coin gets its own view, jitter and timing. Start offsets range from -10 to +19
            // px on each axis.
            for (int i = 0; i < maxCoins; i++) {
                final ImageView coinImageView = new ImageView(activity);
                coinImageView.setImageBitmap(coinImage);
                coinImageView.setAlpha(1.0f);

                // Randomized start point
                final Point startingPoint = new Point(start.x + (generator.nextInt(30) - 10),
                        start.y + (generator.nextInt(30) - 10));

                // Randomized controlPoint (simulates a gravity effect)
                Point controlPoint;
                // Landscape arcs bend left by 80 to 159 px and up by 120 to 199 px. Portrait arcs
                // bend right by 20 to 79 px and up by 180 to 239 px.
                if (LanravoApplicationDelegate.getDeviceUtils().isLandscapeOrientation()) {
                    controlPoint = new Point(startingPoint.x - (80 + generator.nextInt(80)),
                            startingPoint.y - (120 + generator.nextInt(80)));
                } else {
                    controlPoint = new Point(startingPoint.x + (20 + generator.nextInt(60)),
                            startingPoint.y - (180 + generator.nextInt(60)));
                }

                animationParentView.addView(coinImageView);
                coinImageView.setVisibility(View.VISIBLE);

                // Randomized ball size (up to 39px larger than the end size)
                int startingBallSize = (int) (ballSizePixels + generator.nextInt(40));
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(startingBallSize, startingBallSize,
                                Gravity.CENTER);
                coinImageView.setLayoutParams(layoutParams);
                // setX and setY place the view's top-left corner, so the path traces the top-left
                // of the coin rather than its centre.
                coinImageView.setX(startingPoint.x);
                coinImageView.setY(startingPoint.y);
                coinImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                final Path activePath = new Path();
                activePath.moveTo(startingPoint.x, startingPoint.y);
                activePath.quadTo(controlPoint.x, controlPoint.y, end.x, end.y);
                // Pins the last point of the curve to end exactly.
                activePath.setLastPoint(end.x, end.y);

                // Ease the duration time with staggering animations
                float totalDuration = 0.4f;
                // maxCoins is at most 10 here, so only the first two branches are reached: 0.4 s
                // for fewer than five coins, 0.6 s otherwise.
                if (maxCoins < 5) {
                    totalDuration = 0.4f;
                } else if (maxCoins < 100) {
                    totalDuration = 0.6f;
                } else if (maxCoins < 500) {
                    totalDuration = 1.0f;
                } else if (maxCoins < 1000) {
                    totalDuration = 1.2f;
                } else {
                    totalDuration = 1.5f;
                }
                // Later coins get one more unit of time each, so the coins land one after another.
                // Example: 8 coins, 0.6 s total, unit 0.075 s. Coin 3 with randomNumber 4 gets 0.9
                // + 0.2 + 0.225 = 1.325 s.
                double unitDuration = (double) totalDuration / maxCoins;
                int randomNumber = generator.nextInt(10);
                float maxRandomInterval = randomNumber / 20.0f; // 0.0 - 0.45
                // With a 0.9 s base, scale-down never starts before 300 ms, so it cannot overlap
                // the 200 ms scale-up. Fade-out never starts before 500 ms.
                float baseInterval = 0.9f;
                float randomInterval = (float) (baseInterval + maxRandomInterval + (unitDuration * i));
                ValueAnimator pathAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                pathAnimator.setDuration((long) ((randomInterval - 0.2) * 1000));
                class PathEvaluatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
                    float[] point = new float[2];

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float position = (Float) animation.getAnimatedValue();
                        // Maps the animated fraction 0..1 to a distance along the whole curve. The
                        // PathMeasure is rebuilt on every frame.
                        PathMeasure mPathMeasure = new PathMeasure(activePath, false);
                        mPathMeasure.getPosTan(mPathMeasure.getLength() * position, point, null);
                        coinImageView.setX(point[0]);
                        coinImageView.setY(point[1]);
                    }
                }
                pathAnimator.addUpdateListener(new PathEvaluatorUpdateListener());

                // Fade-out is delayed to randomInterval minus 400 ms and lasts 400 ms. Alpha
                // therefore reaches zero just as the path set ends and the view is removed.
                // Example: 1.325 s gives a 925 ms delay.
                ValueAnimator fadeOut = ValueAnimator.ofFloat(1.0f, 0.0f);
                fadeOut.setStartDelay((long) ((randomInterval - 0.4f) * 1000)); // Fade out for last 400ms
                fadeOut.setDuration(400);
                fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float position = (Float) animation.getAnimatedValue();
                        coinImageView.setAlpha(position);
                    }
                });

                // Runs for the first 200 ms. It writes the same scale properties as scaleDown, so
                // their time windows must stay apart.
                ValueAnimator scaleUp = ValueAnimator.ofFloat(0.1f, 1.0f);
                scaleUp.setDuration(200);
                scaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float scale = (Float) animation.getAnimatedValue();
                        coinImageView.setScaleX(scale);
                        coinImageView.setScaleY(scale);
                    }
                });

                // Shrinks the coin from its enlarged start size back to the end size. Example: a
                // 120 px end size and a 159 px start give a final scale of about 0.755. With
                // randomInterval 1.325 s it runs from 725 ms to 1125 ms, 200 ms before the flight
                // ends.
                ValueAnimator scaleDown =
                        ValueAnimator.ofFloat(1.0f, (float) (ballSizePixels / startingBallSize));
                scaleDown.setStartDelay((long) ((randomInterval - 0.6) * 1000)); // Scale down starting 600ms before the end
                scaleDown.setDuration(400);
                scaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float scale = (Float) animation.getAnimatedValue();
                        coinImageView.setScaleX(scale);
                        coinImageView.setScaleY(scale);
                    }
                });

                // When finished, remove the coin view
                AnimatorSet animSet = new AnimatorSet();
                // The view is removed only when the set ends. A cancelled set leaves the coin in
                // the parent.
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Do Nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        coinImageView.setVisibility(View.GONE);
                        animationParentView.removeView(coinImageView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Do Nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // Do Nothing
                    }
                });
                // AnimatorSet.setDuration applies to every animation the set plays. The path
                // therefore flies for the full randomInterval, not the shorter duration set on
                // pathAnimator. Example: randomInterval 1.325 s gives a 1325 ms flight.
                animSet.setDuration((long) (randomInterval * 1000));
                animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animSet.play(pathAnimator);
                animSet.start();
                // These three animators run on their own, outside the set. Only the set's end
                // removes the view, so their delays must stay tied to randomInterval.
                fadeOut.start();
                scaleUp.start();
                scaleDown.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void launchSignIn() {
        Fragment fragment = new SignInFragment();
        HomeActivity.getHomeActivity().navigateTo(fragment);
    }

    @ReactMethod
    public void updateUserPassword(String username, String password) {
        authController.updateAccountPassword(username, password);
    }

    @ReactMethod
    public void setHomeScreenMounted(boolean isMounted) {
        HomeActivity.getHomeActivity().onHomeScreenMountChanged(isMounted);
        mDeepLinkUtil.setHomeScreenMounted(isMounted);
    }

    @ReactMethod
    public void processDeepLinkIntent() {
        mDeepLinkUtil.processDeepLinkIntent();
    }

    @ReactMethod
    public void handleWrongGameDeepLink(String targetGameId, String matchId, String matchName,
            int entryFeePathType) {
        mDeepLinkUtil
                .handleWrongGameDeepLink(targetGameId, matchId, matchName, entryFeePathType);
    }

    @ReactMethod
    public void setChatClientConnected(boolean isChatConnected) {
        if (HomeActivity.getHomeActivity() != null) {
            HomeActivity.getHomeActivity().onChatClientConnectionChanged(isChatConnected);
        }
    }

    @ReactMethod
    public void dismissProgressModalDialog() {
        if (HomeActivity.getHomeActivity() != null) {
            ProgressModalDialog.dismiss(HomeActivity.getHomeActivity().getHomeFragmentManager());
        }
    }

    @ReactMethod
    public void setupNotifications() {
        // Intentionally empty
    }

    @ReactMethod
    public void scheduleUnfinishedGameNotification(int count) {
        LocalNotificationService notifService =
                new LocalNotificationService(this.getReactApplicationContext());
        notifService.scheduleUnfinishedGameNotification(count);
    }

    @ReactMethod
    public static void setCurrentChatRoomName(String gameId) {
        HomeActivity.setCurrentChatRoomName(gameId);
    }

    @ReactMethod
    public void onSpotlightMaskTouch(int spotlightRef, ReadableMap touchCoordinates,
            boolean continueAnim, Callback setPropsCallback) {
        SpotlightMaskedViewManager.onSpotlightMaskTouch(spotlightRef, touchCoordinates, continueAnim,
                setPropsCallback);
    }

    /**
     * pingServer runs on the background handler, so the bridge thread is not blocked.
     */
    @ReactMethod
    public void pingTSOnceWithCallback(Callback onComplete) {
        mConcurrencyUtil.getBackgroundHandler().post(new Runnable() {
            public void run() {
                onComplete.invoke(mNetworkConnectivityManager.pingServer());
            }
        });
    }

    /**
     * The three handlers all return false, so no conflict, remote deletion or merge is accepted
     * during this sync. Success and failure are only logged.
     */
    public void syncCognito() {
        mDataset.synchronize(new Dataset.SyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
                ContraUtils.log("Cognito", "d", "Cognito has synced successfully");
            }

            @Override
            public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
                return false;
            }

            @Override
            public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                return false;
            }

            @Override
            public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
                return false;
            }

            @Override
            public void onFailure(final DataStorageException dse) {
                ContraUtils.log("Cognito", "d", "Cognito failed to Sync");
            }
        });
    }

    /**
     * Must run before the get and set methods below. It opens the "user.preferences" dataset and
     * syncs it once.
     */
    @ReactMethod
    public void syncCognitoValues() {
        LanravoPreferences mPreferences = LanravoPreferences.instance(HomeActivity.getHomeActivity());
        Regions mCognitoRegion =
                Regions.fromName(mPreferences.getSetting(GameSetting.COGNITO_REGION));

        LanravoIdentityProvider cip = new LanravoIdentityProvider(HomeActivity.getHomeActivity(), null,
                mPreferences.getSetting(GameSetting.COGNITO_POOL_ID), mCognitoRegion);

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                HomeActivity.getHomeActivity(), // activity
                cip, // provider
                mCognitoRegion);

        CognitoSyncManager syncClient = new CognitoSyncManager(
                HomeActivity.getHomeActivity().getApplicationContext(),
                mCognitoRegion, // Region
                credentialsProvider);

        mDataset = syncClient.openOrCreateDataset("user.preferences");

        syncCognito();
    }

    @ReactMethod
    public void getCognitoValueForKey(String key, Callback callback) {
        String returnValue = mDataset.get(key);
        callback.invoke(returnValue);
    }

    /**
     * Writes locally, then starts a sync at once. There is no callback, so a failed sync is only
     * logged.
     */
    @ReactMethod
    public void setCognitoKeyToValue(String key, String value) {
        mDataset.put(key, value);
        syncCognito();
    }

    /**
     * Disabling locks the drawer closed. Does nothing when the activity or the drawer is missing.
     */
    @ReactMethod
    public void setSideMenuPanEnabled(final boolean enabled) {
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (activity == null) {
            return;
        }

        final DrawerLayout mDrawerView = ((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        if (mDrawerView != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDrawerView.setDrawerLockMode(
                            !enabled ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            });
        }
    }

    @ReactMethod
    public void getFragmentBackStackCount(Callback callback) {
        FragmentManager fm = HomeActivity.getHomeActivity().getSupportFragmentManager();
        callback.invoke(fm.getBackStackEntryCount());
    }

    /**
     * Popping the first entry inclusively empties the back stack. With no entries, nothing
     * happens.
     */
    @ReactMethod
    public void popToRoot() {
        FragmentManager fm = HomeActivity.getHomeActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @ReactMethod
    public void toggleSideMenuDrawer(String opened) {
        ContraUtils.log("LanravoModule", "i",
                "Side Menu is no longer Native. Please use the OTA version.");
    }

    /**
     * Null title and body clear the pending text. If the activity is already stopped, the
     * notification is sent at once.
     */
    @ReactMethod
    public void setLocalNotificationListener(String title, String body) {
        ApplicationBackgroundMonitor.setSyncNotificationTitle(title);
        ApplicationBackgroundMonitor.setSyncNotificationBody(body);
        if (ApplicationBackgroundMonitor.isActivityStopped()) {
            // Sending this immediately.
            ApplicationBackgroundMonitor.sendLocalNotification();
        }
    }

    @ReactMethod
    void isActivityBackgrounded(Callback callback) {
        callback.invoke(ApplicationBackgroundMonitor.isActivityStopped());
    }

    /**
     * The score is parsed as a BigDecimal to keep its decimal digits exact. A non-numeric string
     * throws NumberFormatException.
     */
    @ReactMethod
    public void reportScore(ReadableMap matchDict, String score) {
        Match match = Match.createFromReadableMap(matchDict);
        User user = LanravoUserPreferences.instance(HomeActivity.getHomeActivity()).getUser();
        mReportScoreManager.submit(user, match, new BigDecimal(score));
    }

    @ReactMethod
    public void abortMatch(ReadableMap matchDict) {
        Match match = Match.createFromReadableMap(matchDict);
        User user = LanravoUserPreferences.instance(HomeActivity.getHomeActivity()).getUser();
        mReportScoreManager.abort(user, match);
    }

    @ReactMethod
    public void isShowingNativeDialog(Callback callback) {
        callback.invoke(mReportScoreManager.isPostingMatchScore());
    }

    /**
     * Matches any model string containing the prefix, not only the two models listed.
     */
    @ReactMethod
    public void isDeviceSamsungS8(Callback callback) {
        if (Build.MODEL.contains("SM-G95")) { // SM-G950F (S8) and SM-G955F(S8+)
            callback.invoke(true);
        } else {
            callback.invoke(false);
        }
    }

    /**
     * A denial is recorded in preferences before the callback receives the result.
     */
    @ReactMethod
    public void requestContactsPermission(final Callback callback) {
        PermissionUtils permissionUtils = LanravoApplicationDelegate.getPermissionUtils();
        if ((permissionUtils.hasPermission(Manifest.permission.READ_CONTACTS))) {
            callback.invoke(true);
        } else {
            permissionUtils.requestPermission(Manifest.permission.READ_CONTACTS,
                    getReactApplicationContext().getResources()
                            .getString(R.string.needs_permission_title),
                    getReactApplicationContext().getResources()
                            .getString(R.string.contacts_permission_explanation),
                    getReactApplicationContext().getResources()
                            .getString(R.string.go_to_contacts_permission_settings),
                    new PermissionUtils.PermissionObserver() {
                        @Override
                        public void onPermissionResult(String permission, boolean result) {
                            if (!result) {
                                mLanravoPreferences.setHasDeniedPermission(Manifest.permission.READ_CONTACTS);
                            }
                            callback.invoke(result);
                        }
                    });
        }
    }

    @ReactMethod
    public void exitLanravo() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameUtils.exitLanravoWithDelay(HomeActivity.getHomeActivity(), 0);
            }
        });
    }

    @ReactMethod
    public void updateCrashlyticsValues(String matchId) {
        mSKZCrashlyticsUtils.updateCrashlyticsData(matchId);
    }

    /**
     * Milliseconds since the class loaded. It is sent as a double because the bridge carries
     * numbers as doubles.
     */
    @ReactMethod
    public void getSessionLengthInMillis(Callback callback) {
        long nowTime = System.currentTimeMillis();
        callback.invoke((double)(nowTime - sessionLengthMillis));
    }

    @ReactMethod
    public void playWinSound() {
        ReactApplicationContext context = getInstance().getReactApplicationContext();
        LanravoAudioController lanravoAudioController = LanravoAudioController.getInstance(context);
        lanravoAudioController.playSFXSound(context);
    }

    @ReactMethod
    public void updateLanravoMusicVolume(float volume) {
        ReactApplicationContext context = getInstance().getReactApplicationContext();
        LanravoAudioController lanravoAudioController = LanravoAudioController.getInstance(context);
        lanravoAudioController.updateLanravoMusicVolume(volume);
    }

    @ReactMethod
    public void updateSFXVolume(float volume) {
        ReactApplicationContext context = getInstance().getReactApplicationContext();
        LanravoAudioController lanravoAudioController = LanravoAudioController.getInstance(context);
        lanravoAudioController.updateSFXVolume(volume);
    }

    /**
     * The callback follows (error, result). Success gives (null, true). Failure gives an error map
     * holding responseObject.localizedDescription.
     */
    @ReactMethod
    public void verifyUserWithPassword(String email, String password, Callback callback) {
        ApiCommon common = ApiCommon.getInstance();

        common.login(email, password, new LanravoCallback(HomeActivity.getHomeActivity(), false) {
            @Override
            public void success(Object object) {
                callback.invoke(null, true);
            }

            @Override
            public void failure(LanravoError lanravoError) {

                WritableMap error = new WritableNativeMap();
                WritableMap responseObject = new WritableNativeMap();
                responseObject.putString("localizedDescription", lanravoError.getLocalizedMessage());
                error.putMap("responseObject", responseObject);

                callback.invoke(error, null);
            }
        }, true);
    }

    /**
     * Runs on the calling thread and blocks until the response code is read. Repeated
     * getResponseCode calls reuse the one cached response. Any 2xx status counts as success. Other
     * statuses, malformed URLs and I/O errors give the same error map as verifyUserWithPassword.
     */
    @ReactMethod
    public void uploadImageToPresignedURL(String imagePath, String s3URL, final Callback callback) {
        HttpURLConnection urlConnect = null;
        try {
            URL url = new URL(s3URL);
            urlConnect = (HttpURLConnection) url.openConnection();
            urlConnect.setRequestMethod("PUT");
            urlConnect.setDoOutput(true);
            urlConnect.setRequestProperty("Content-Type", "application/octet-stream");
            byte[] imageBytes = Files.readAllBytes(new File(Uri.parse(imagePath).getPath()).toPath());
            urlConnect.setRequestProperty("Content-Length", "" + imageBytes.length);

            OutputStream osw = urlConnect.getOutputStream();
            try {
                osw.write(imageBytes);
                osw.flush();
            } finally {
                osw.close();
            }
            ContraUtils.log("S3 upload", "d", "Image Picker call: ("
                            + urlConnect.getResponseCode()
                            + ") " + urlConnect.getResponseMessage());

            if (urlConnect.getResponseCode() >= 200 && urlConnect.getResponseCode() < 300) {
                callback.invoke(null, true);
            } else {
                WritableMap error = new WritableNativeMap();
                WritableMap responseObject = new WritableNativeMap();
                responseObject.putString("localizedDescription", urlConnect.getResponseMessage());
                error.putMap("responseObject", responseObject);

                callback.invoke(error, null);
            }
        } catch (MalformedURLException e) {
            ContraUtils.log("S3 upload", "d", "Image Picker error call: " + e.toString());

            WritableMap error = new WritableNativeMap();
            WritableMap responseObject = new WritableNativeMap();
            responseObject.putString("localizedDescription", e.toString());
            error.putMap("responseObject", responseObject);

            callback.invoke(error, null);
        } catch (IOException e) {
            ContraUtils.log("S3 upload", "d", "Image Picker error call: " + e.toString());

            WritableMap error = new WritableNativeMap();
            WritableMap responseObject = new WritableNativeMap();
            responseObject.putString("localizedDescription", e.toString());
            error.putMap("responseObject", responseObject);

            callback.invoke(error, null);
        } finally {
            if (urlConnect != null) {
                urlConnect.disconnect();
            }
        }
    }

    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    public @interface LanravoModuleScope {}

    /**
     * Subcomponent scoped to LanravoModuleScope, so the ConnectivityManager is provided once per
     * component.
     */
    @LanravoModuleScope
    @Subcomponent(modules = {ProviderModule.class})
    public interface Component {
        void inject(LanravoModule target);
        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder lanravoModule(LanravoModule module);
            Builder providerModule(ProviderModule providerModule);
            Component build();
        }
    }

    /**
     * Invoked at most once, by executeStoredSaveAccountFlowCompletion, after the save-account flow
     * finishes.
     */
    public interface SaveAccountFlowListener {
        void invokeCompletion();
    }
}
