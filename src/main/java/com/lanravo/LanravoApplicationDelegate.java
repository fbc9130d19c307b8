/*
 * Keeps one process-wide delegate. The first call to initDagger builds it from the activity's
 * Application and registers a background monitor. It then builds AppComponent with a
 * LanravoApplicationModule and injects the fields below, which the static getters hand out. Each
 * register and unregister call updates the current, home and welcome activity slots. The module's
 * unscoped providers read those slots each time they inject. forceRefreshComponent builds a new
 * component and re-injects every field in place.
 */
package com.lanravo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiClientImpl;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.PreferencesManagerImpl;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoAssetManagerImpl;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.tracking.CognitoTrackManagerImpl;
import com.lanravo.util.ApplicationBackgroundMonitor;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.Rx.RxJavaHelper;
import com.lanravo.util.Rx.RxSchedulerProviderImpl;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Component;
import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Process-wide static holder for the Dagger component and its injected services. Most static
 * getters dereference mLanravoApplicationDelegate directly, so initDagger must run before them.
 */
public class LanravoApplicationDelegate {
    /**
     * The static instance holds the Application and live activities, which is why the static-field
     * lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    @VisibleForTesting
    static LanravoApplicationDelegate mLanravoApplicationDelegate;

    /**
     * Replaced by forceRefreshComponent. getComponent returns whichever component is current.
     */
    @VisibleForTesting
    AppComponent mAppComponent;
    @Inject
    @NonNull
    LanravoAssetManager mLanravoAssetManager;
    @Inject
    @NonNull
    PreferencesManager.DefaultManager mDefaultPreferencesManager;
    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferencesManager;
    @Inject
    @NonNull
    PreferencesManager.UserManager mUserPreferencesManager;
    @Inject
    @NonNull
    ApiClient mApiClient;
    @Inject
    @NonNull
    OkHttpClient mOkHttpClient;
    @Inject
    @NonNull
    DeviceUtils mDeviceUtils;
    @Inject
    @NonNull
    CognitoTrackManager mCognitoTrackManager;
    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;
    @Inject
    @NonNull
    LocationUtils mLocationUtils;
    @Inject
    @NonNull
    ImageUtils mImageUtils;
    @Inject
    @NonNull
    PermissionUtils mPermissionUtils;
    @Inject
    @NonNull
    ReportScoreManager mReportScoreManager;
    @Inject
    @NonNull
    LanravoReactNativeController mLanravoReactNativeController;
    @Inject
    @NonNull
    SKZCrashlyticsUtils mSKZCrashlyticsUtils;
    /**
     * These three slots are written only by handleActivityRegistration. The module's providers
     * read them.
     */
    @VisibleForTesting
    HomeActivity mHomeActivity;
    @VisibleForTesting
    WelcomeActivity mWelcomeActivity;
    @VisibleForTesting
    Activity mCurrentActivity;
    @VisibleForTesting
    Application mApplication;

    @VisibleForTesting
    LanravoApplicationDelegate(@NonNull Activity activity) {
        mApplication = activity.getApplication();
        // The constructor runs only inside the null check in initDagger. So the monitor is
        // registered once per delegate and not once per activity.
        mApplication.registerActivityLifecycleCallbacks(new ApplicationBackgroundMonitor());
    }

    public static void initDagger(@NonNull Activity activity) {
        // Only the first call builds the delegate and the component. Later calls with other
        // activities just register them.
        if (mLanravoApplicationDelegate == null) {
            mLanravoApplicationDelegate = new LanravoApplicationDelegate(activity);
            mLanravoApplicationDelegate.lanravoComponentInject();
        }
        // Registration runs on every call, including the first, so the creating activity is also
        // tracked.
        mLanravoApplicationDelegate.handleActivityRegistration(activity, true);
    }

    public static void registerDaggerActivity(@NonNull Activity activity) {
        // No null check is made here, so initDagger must have run before any register or
        // unregister call.
        mLanravoApplicationDelegate.handleActivityRegistration(activity, true);
    }

    public static void unregisterDaggerActivity(@NonNull Activity activity) {
        mLanravoApplicationDelegate.handleActivityRegistration(activity, false);
    }

    private void handleActivityRegistration(@NonNull Activity activity, boolean isReg) {
        if (activity instanceof HomeActivity) {
            // Unregistering clears a slot only if it holds that same instance. For example, if
            // home A is registered, then home B, and then A is unregistered, mHomeActivity stays
            // B.
            mHomeActivity = isReg ? (HomeActivity) activity : (mHomeActivity == activity ? null : mHomeActivity);
        } else if (activity instanceof WelcomeActivity) {
            mWelcomeActivity = isReg ? (WelcomeActivity) activity : (mWelcomeActivity == activity ? null : mWelcomeActivity);
        }
        if (isReg) {
            // The most recently registered activity of any type becomes current. An unregister
            // clears it only if it is that activity.
            mCurrentActivity = activity;
        } else if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    private void lanravoComponentInject() {

        // Dagger generates this builder from the nested AppComponent. application(this) binds the
        // delegate instance into the graph. The module is passed in because it is a non-static
        // inner class, which Dagger cannot construct itself.
        mAppComponent = DaggerLanravoApplicationDelegate_AppComponent.builder()
                .application(this)
                .lanravoApplicationModule(new LanravoApplicationModule())
                .build();
        // Singleton providers for the injected fields run here, so by the end every field points
        // at this component's instances.
        mAppComponent.inject(this);
    }

    /**
     * Rebuilding also creates a new LanravoApplicationModule, so its cached control center and
     * tracking manager are rebuilt as well.
     */
    public static void forceRefreshComponent() {
        // The field is cleared, a new component is built, and every field is reassigned. Later
        // getter calls return the new graph's instances.
        mLanravoApplicationDelegate.mAppComponent = null;
        mLanravoApplicationDelegate.lanravoComponentInject();
    }

    @NonNull
    public static LanravoApplicationDelegate.AppComponent getComponent() {
        return mLanravoApplicationDelegate.mAppComponent;
    }

    @NonNull
    public static Context getContext() {
        // Uses the application context, so callers never receive the registering activity as their
        // context.
        return mLanravoApplicationDelegate.mApplication.getApplicationContext();
    }

    @NonNull
    public static LanravoReactNativeController getReactController() {
        return mLanravoApplicationDelegate.mLanravoReactNativeController;
    }

    @Nullable
    public static LanravoAssetManager getAssetManager() {
        // Only the asset manager, Lanravo preferences, API client and OkHttp getters return null
        // before initDagger. The other getters dereference the instance directly.
        if (mLanravoApplicationDelegate == null) {
            return null;
        }
        return mLanravoApplicationDelegate.mLanravoAssetManager;
    }

    @NonNull
    public static PreferencesManager.DefaultManager getDefaultPreferencesManager() {
        return mLanravoApplicationDelegate.mDefaultPreferencesManager;
    }

    @Nullable
    public static PreferencesManager.LanravoManager getLanravoPreferencesManager() {
        if (mLanravoApplicationDelegate == null) {
            return null;
        }
        return mLanravoApplicationDelegate.mLanravoPreferencesManager;
    }

    @NonNull
    public static PreferencesManager.UserManager getUserPreferencesManager() {
        return mLanravoApplicationDelegate.mUserPreferencesManager;
    }

    @NonNull
    public static ImageUtils getImageUtils() {
        return mLanravoApplicationDelegate.mImageUtils;
    }

    @NonNull
    public static PermissionUtils getPermissionUtils() {
        return mLanravoApplicationDelegate.mPermissionUtils;
    }

    @NonNull
    public static ReportScoreManager getReportScoreUtils() {
        return mLanravoApplicationDelegate.mReportScoreManager;
    }

    @NonNull
    public static CognitoTrackManager getCognitoTrackManager() {
        return mLanravoApplicationDelegate.mCognitoTrackManager;
    }

    @NonNull
    public static SKZCrashlyticsUtils getSKZCrashlyticsUtils() {
        return mLanravoApplicationDelegate.mSKZCrashlyticsUtils;
    }

    @NonNull
    public static ApiClient getApiClient() {
        // Returns null before initDagger, like the asset and Lanravo preference getters.
        if (mLanravoApplicationDelegate == null) {
            return null;
        }
        // Refresh the auth token before handing out the client
        mLanravoApplicationDelegate.mApiClient.refreshAuth();
        return mLanravoApplicationDelegate.mApiClient;
    }

    @NonNull
    public static OkHttpClient getOkHttpClient() {
        return mLanravoApplicationDelegate == null ? null : mLanravoApplicationDelegate.mOkHttpClient;
    }

    @NonNull
    public static DeviceUtils getDeviceUtils() {
        return mLanravoApplicationDelegate.mDeviceUtils;
    }

    @NonNull
    public static DeepLinkUtil getDeepLinkUtil() {
        return mLanravoApplicationDelegate.mDeepLinkUtil;
    }

    @NonNull
    public static LocationUtils getLocationUtils() {
        return mLanravoApplicationDelegate.mLocationUtils;
    }

    /**
     * Singleton-scoped graph. Besides injecting the delegate, it exposes subcomponent builders, so
     * activities and managers can build child graphs that share these singletons.
     */
    @Singleton
    @Component(modules = {LanravoApplicationModule.class})
    public interface AppComponent {

        void inject(LanravoApplicationDelegate app);

        HomeActivity.Component.Builder homeActivityBuilder();

        WelcomeActivity.Component.Builder welcomeActivityBuilder();

        LanravoAssetManager.Component.Builder assetManagerBuilder();

        LanravoAssetManager.ThemeManager.Component.Builder themeBuilder();

        PreferencesManager.DefaultManager.Component.Builder defaultPreferencesManagerBuilder();

        PreferencesManager.LanravoManager.Component.Builder lanravoPreferencesManagerBuilder();

        PreferencesManager.UserManager.Component.Builder userPreferencesManagerBuilder();

        ApiClient.Component.Builder apiClientBuilder();

        LanravoReactNativeController.Component.Builder lanravoReactNativeBuilder();

        LanravoControlCenter.Component.Builder controlCenterBuilder();

        DeepLinkDispatcherActivity.Component.Builder deepLinkActivityBuilder();

        LanravoModule.Component.Builder lanravoModuleBuilder();

        ReactVersusManagerModule.Component.Builder reactVersusModuleBuilder();

        @Component.Builder
        interface Builder {
            LanravoApplicationDelegate.AppComponent build();

            @BindsInstance
            Builder application(LanravoApplicationDelegate application);

            Builder lanravoApplicationModule(LanravoApplicationModule lanravoApplicationModule);
        }
    }

    /**
     * Two-argument injection hook: P is the owner passed in and T is the builder.
     */
    public interface LanravoComponentInitializer<P, T> {
        void inject(P owner, T builder);
    }

    /**
     * Declaring these subcomponents here lets AppComponent return their builders. As an inner
     * class, the module reads the outer delegate's fields through LanravoApplicationDelegate.this.
     */
    @dagger.Module(subcomponents = {
            WelcomeActivity.Component.class,
            HomeActivity.Component.class,
            PreferencesManager.DefaultManager.Component.class,
            PreferencesManager.LanravoManager.Component.class,
            PreferencesManager.UserManager.Component.class,
            LanravoAssetManager.Component.class,
            LanravoAssetManager.ThemeManager.Component.class,
            LanravoReactNativeController.Component.class,
    }
    )
    class LanravoApplicationModule {

        // 10 * 1024 * 1024 = 10,485,760 bytes, the size limit for the OkHttp disk cache.
        private static final int MAX_CACHE_SIZE = 10 * 1024 * 1024;
        // Caches the control center and tracking manager for each module instance. A new module
        // from forceRefreshComponent starts with both null.
        private LanravoControlCenter mLanravoControlCenter;
        private CognitoTrackManager mCognitoTrackManager;

        @Provides
        @Singleton
        @NonNull
        LanravoControlCenter provideControlCenter(Context application) {
            // Created once per module instance. LanravoControlCenter.create must run before get().
            if (mLanravoControlCenter == null) {
                LanravoControlCenter.create(application);
                mLanravoControlCenter = LanravoControlCenter.get();
            }
            return mLanravoControlCenter;
        }

        @Provides
        @Named("Current")
        @Nullable
        Activity provideCurrentActivity() {
            // Unscoped, so each injection reads the field at that moment. The result may be null
            // when nothing is registered.
            return LanravoApplicationDelegate.this.mCurrentActivity;
        }

        @Provides
        @Nullable
        HomeActivity provideHomeActivity() {
            return LanravoApplicationDelegate.this.mHomeActivity;
        }

        @Provides
        @Nullable
        WelcomeActivity provideWelcomeActivity() {
            return LanravoApplicationDelegate.this.mWelcomeActivity;
        }

        @Provides
        @Singleton
        @NonNull
        LanravoReactNativeController provideReactController(AppComponent component) {
            // The controller receives the component and itself through inject before it is
            // returned. The asset, theme and preference providers follow the same pattern.
            LanravoReactNativeController lanravoReactNativeController = new LanravoReactNativeControllerImpl();
            lanravoReactNativeController.inject(component, lanravoReactNativeController);
            return lanravoReactNativeController;
        }

        @Provides
        @Singleton
        @NonNull
        LanravoAssetManager provideAssetManager(AppComponent component) {
            LanravoAssetManager lanravoAssetManager = new LanravoAssetManagerImpl();
            lanravoAssetManager.inject(component, lanravoAssetManager);
            return lanravoAssetManager;
        }

        @Provides
        @Singleton
        @NonNull
        LanravoAssetManager.ThemeManager provideThemeManager(AppComponent component) {
            LanravoAssetManager.ThemeManager themeManager = new LanravoAssetManagerImpl.ThemeManagerImpl();
            themeManager.inject(component, themeManager);
            return themeManager;
        }

        @Provides
        @Singleton
        @NonNull
        PreferencesManager.DefaultManager provideDefaultPreferencesManager(AppComponent component) {
            PreferencesManager.DefaultManager defaultPreferencesManager = new PreferencesManagerImpl.DefaultManagerImpl();
            defaultPreferencesManager.inject(component, defaultPreferencesManager);
            return defaultPreferencesManager;
        }

        @Provides
        @Singleton
        @NonNull
        PreferencesManager.LanravoManager provideLanravoPreferencesManager(AppComponent component) {
            PreferencesManager.LanravoManager lanravoPreferencesManager = new PreferencesManagerImpl.LanravoManagerImpl();
            lanravoPreferencesManager.inject(component, lanravoPreferencesManager);
            return lanravoPreferencesManager;
        }

        @Provides
        @Singleton
        @NonNull
        PreferencesManager.UserManager provideUserPreferencesManager(AppComponent component) {
            PreferencesManager.UserManager userPreferencesManager = new PreferencesManagerImpl.UserManagerImpl();
            userPreferencesManager.inject(component, userPreferencesManager);
            return userPreferencesManager;
        }

        @Provides
        @Singleton
        @NonNull
        ApiClient provideApiClient(AppComponent component) {
            ApiClient apiClient = new ApiClientImpl();
            apiClient.inject(component, apiClient);
            // init runs after inject, once per component, because the provider is a singleton.
            apiClient.init();
            return apiClient;
        }

        @Provides
        @Singleton
        @NonNull
        LanravoApi provideLanravoApi(ApiClient apiClient) {
            // LanravoApi and UserApi are taken from the singleton ApiClient, so both share its
            // configuration.
            return apiClient.api();
        }

        @Provides
        @Singleton
        @NonNull
        UserApi provideUserApi(ApiClient apiClient) {
            return apiClient.user();
        }

        @Provides
        @Singleton
        @NonNull
        RxJavaHelper.RxSchedulerProvider provideRxSchedulerProvider() {
            return new RxSchedulerProviderImpl();
        }

        @Provides
        @NonNull
        Application provideApplication() {
            // Unscoped, but it always returns the same Application object held by the delegate.
            return LanravoApplicationDelegate.this.mApplication;
        }

        @Provides
        @Singleton
        Context provideContext() {
            return LanravoApplicationDelegate.this.mApplication.getApplicationContext();
        }

        @Provides
        @Singleton
        @NonNull
        Gson provideGson() {
            // Maps Java field names to snake-case JSON keys, so a field named userName is read and
            // written as user_name.
            return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        }

        @Provides
        @Singleton
        @NonNull
        CognitoTrackManager provideCognitoManager(
                Context context,
                LocationUtils locationUtils,
                PreferencesManager.LanravoManager lanravoPreferencesManager,
                PreferencesManager.UserManager userPreferencesManager,
                DeviceUtils deviceUtils
        ) {
            // This field is shared with provideCognitoLifecycle. Whichever provider runs first
            // creates the manager, and the other returns that same object, so the tracking manager
            // and the lifecycle owner are one instance.
            if (mCognitoTrackManager == null) {
                mCognitoTrackManager = new CognitoTrackManagerImpl(
                        context,
                        locationUtils,
                        lanravoPreferencesManager,
                        userPreferencesManager,
                        deviceUtils
                );
            }
            return mCognitoTrackManager;
        }

        @Provides
        @Singleton
        @NonNull
        HomeActivity.CognitoLifecycleOwner provideCognitoLifecycle(
                Context context,
                LocationUtils locationUtils,
                PreferencesManager.LanravoManager lanravoPreferencesManager,
                PreferencesManager.UserManager userPreferencesManager,
                DeviceUtils deviceUtils
        ) {
            if (mCognitoTrackManager == null) {
                mCognitoTrackManager = new CognitoTrackManagerImpl(
                        context,
                        locationUtils,
                        lanravoPreferencesManager,
                        userPreferencesManager,
                        deviceUtils
                );
            }
            // It is returned as a HomeActivity.CognitoLifecycleOwner, so CognitoTrackManager has
            // to be a subtype of that type.
            return mCognitoTrackManager;
        }

        @Provides
        @Singleton
        @NonNull
        OkHttpClient provideOkHttpClient(Context context, LanravoInterceptor.ETagInterceptor etagInterceptor) {

            // Responses are cached in the app's cache directory up to MAX_CACHE_SIZE. The ETag
            // interceptor is added as an application interceptor on every request.
            return new OkHttpClient.Builder()
                    .cache(new Cache(context.getCacheDir(), MAX_CACHE_SIZE))
                    .addInterceptor(etagInterceptor)
                    .build();
        }
    }
}
