/*
 * Builds and holds the app's object graph. The app-wide component wires every shared service as a
 * provider in initialize(), fills the application delegate's fields, and hands out builders for
 * smaller components, one per activity, module or manager. Those smaller components are inner
 * classes, so they read the parent's provider fields directly. A singleton held by the parent is
 * the same instance in every smaller component. Objects they cache only for themselves, such as
 * the connectivity manager or the React bridge, are new each time such a component is built.
 * Nothing is constructed while the providers are wired; each object is made the first time get()
 * is called on its provider.
 */
package com.lanravo;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.DeepLinkDispatcherActivity_MembersInjector;
import com.lanravo.activity.LanravoInternalActivity_MembersInjector;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.WelcomeActivity_MembersInjector;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.activity.home.HomeActivityControllerImpl_Factory;
import com.lanravo.activity.home.HomeActivity_MembersInjector;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiClientImpl;
import com.lanravo.api.ApiClientImpl_MembersInjector;
import com.lanravo.api.ApiCommon_MembersInjector;
import com.lanravo.api.ApiTransactions;
import com.lanravo.api.ApiTransactions_Factory;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.api.LanravoInterceptor_ETagInterceptor_Factory;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoOTAPackage_Factory;
import com.lanravo.react.LanravoReactBridge;
import com.lanravo.react.LanravoReactBridge_Factory;
import com.lanravo.react.LanravoReactBridge_PackageLoader_Factory;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;
import com.lanravo.react.LanravoReactNativeControllerImpl_MembersInjector;
import com.lanravo.react.LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory;
import com.lanravo.react.LanravoReactNativeController_ControllerModule_ProvideReactContextFactory;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.modules.ReactVersusManagerModule_MembersInjector;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.LanravoModule_MembersInjector;
import com.lanravo.react.modules.LanravoModule_ProviderModule_ProvideConnectivityManagerFactory;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.PreferencesManagerImpl;
import com.lanravo.storage.PreferencesManagerImpl_DefaultManagerImpl_MembersInjector;
import com.lanravo.storage.PreferencesManagerImpl_LanravoManagerImpl_MembersInjector;
import com.lanravo.storage.PreferencesManagerImpl_UserManagerImpl_MembersInjector;
import com.lanravo.storage.PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory;
import com.lanravo.storage.PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory;
import com.lanravo.storage.PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoAssetManagerImpl;
import com.lanravo.storage.LanravoAssetManagerImpl_MembersInjector;
import com.lanravo.storage.LanravoAssetManager_ManagerModule_ProvideAlarmManagerFactory;
import com.lanravo.storage.LanravoAssetManager_ManagerModule_ProvideSchedulerFactory;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.NetworkConnectivityManager;
import com.lanravo.sync.NetworkConnectivityManager_Factory;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.ConcurrencyUtil;
import com.lanravo.util.ConcurrencyUtil_Factory;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.DeviceUtils_Factory;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.ImageUtils_Factory;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.IntegrationVerification_Factory;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LocationUtils_Factory;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.PermissionUtils_Factory;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.ReportScoreManager_Factory;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.SKZCrashlyticsUtils_Factory;
import com.lanravo.util.XmlParseHelper_Factory;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.deeplink.DeepLinkUtil_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings("unchecked")
public final class DaggerLanravoApplicationDelegate_AppComponent implements LanravoApplicationDelegate.AppComponent {
  /**
   * Wraps this component itself, so the module factories that receive it get back this same object
   * on every get().
   */
  private Provider<LanravoApplicationDelegate.AppComponent> appComponentProvider;

  /**
   * Kept as the concrete factory type and never wrapped in DoubleCheck, so every get() goes back
   * to the module method. The control center receives the provider itself rather than one value
   * read from it.
   */
  private LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory provideCurrentActivityProvider;

  private Provider<LanravoReactNativeController> provideReactControllerProvider;

  private Provider<LanravoAssetManager> provideAssetManagerProvider;

  private Provider<PreferencesManager.DefaultManager> provideDefaultPreferencesManagerProvider;

  private Provider<PreferencesManager.LanravoManager> provideLanravoPreferencesManagerProvider;

  private Provider<PreferencesManager.UserManager> provideUserPreferencesManagerProvider;

  /**
   * Cached app-wide context. Most smaller components pass it into their own factories as well, so
   * they share one instance.
   */
  private Provider<Context> provideContextProvider;

  private Provider<PermissionUtils> permissionUtilsProvider;

  private Provider<ImageUtils> imageUtilsProvider;

  private Provider<ApiClient> provideApiClientProvider;

  private Provider<UserApi> provideUserApiProvider;

  private Provider<DeviceUtils> deviceUtilsProvider;

  private Provider<ReportScoreManager> reportScoreManagerProvider;

  private Provider<LocationUtils> locationUtilsProvider;

  private Provider<CognitoTrackManager> provideCognitoManagerProvider;

  private Provider<LanravoInterceptor.ETagInterceptor> eTagInterceptorProvider;

  /**
   * Built from the context and the ETag interceptor. It is only read by
   * injectLanravoApplicationDelegate.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<SKZCrashlyticsUtils> sKZCrashlyticsUtilsProvider;

  private Provider<DeepLinkUtil> deepLinkUtilProvider;

  /**
   * Like the current-activity factory, this one is held uncached. The deep-link utility receives
   * this provider, not a value from it.
   */
  private LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory provideHomeActivityProvider;

  /**
   * Uncached application factory. Only the React bridge in the SRNC component reads it.
   */
  private LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory provideApplicationProvider;

  private Provider<IntegrationVerification> integrationVerificationProvider;

  private Provider<LanravoApi> provideLanravoApiProvider;

  private Provider<LanravoControlCenter> provideControlCenterProvider;

  /**
   * Raw provider, so the value it returns has no static type. The home component casts it to
   * HomeActivity.Controller before injecting it.
   */
  private Provider homeActivityControllerImplProvider;

  private Provider<HomeActivity.CognitoLifecycleOwner> provideCognitoLifecycleProvider;

  private Provider<LanravoActionManager> lanravoActionManagerProvider;

  /**
   * Cached utility with no inputs. Only the SM component injects it.
   */
  private Provider<ConcurrencyUtil> concurrencyUtilProvider;

  /**
   * Cached Gson instance. Only the SRNC component's React bridge takes it.
   */
  private Provider<Gson> provideGsonProvider;

  /**
   * Private, so build() in the nested Builder is the only way in, and only after that builder has
   * checked its required fields.
   */
  private DaggerLanravoApplicationDelegate_AppComponent(DaggerLanravoApplicationDelegate_AppComponent.Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for the app. The caller must set both the application and the application module
   * on the returned builder before build(), or build() throws.
   */
  public static LanravoApplicationDelegate.AppComponent.Builder builder() {
    return new DaggerLanravoApplicationDelegate_AppComponent.Builder();
  }

  /**
   * Order matters here. Each factory captures the provider fields passed to it when it is created.
   * A field assigned after a factory that reads it would be captured as null. For example,
   * provideApiClientProvider is set before provideUserApiProvider, and deviceUtilsProvider is set
   * before reportScoreManagerProvider. DoubleCheck makes each wrapped provider build its object
   * once and return that object on every later get().
   */
  private void initialize(final DaggerLanravoApplicationDelegate_AppComponent.Builder builder) {
    // Comes first because the next five module factories take it. The cast picks the component
    // interface as the type the InstanceFactory holds.
    this.appComponentProvider = InstanceFactory
        .create((LanravoApplicationDelegate.AppComponent) this);
    // React controller, asset manager and the three preference managers all come from the module
    // and receive the component. Each is cached, so all code in the app sees one instance of each.
    this.provideReactControllerProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideReactControllerFactory.create(
            builder.lanravoApplicationModule, appComponentProvider));
    this.provideAssetManagerProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideAssetManagerFactory.create(
            builder.lanravoApplicationModule, appComponentProvider));
    this.provideDefaultPreferencesManagerProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideDefaultPreferencesManagerFactory
            .create(builder.lanravoApplicationModule, appComponentProvider));
    this.provideLanravoPreferencesManagerProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoPreferencesManagerFactory
            .create(builder.lanravoApplicationModule, appComponentProvider));
    this.provideUserPreferencesManagerProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserPreferencesManagerFactory
            .create(builder.lanravoApplicationModule, appComponentProvider));
    // Not wrapped in DoubleCheck, unlike nearly every other provider here. Each get() calls the
    // module again.
    this.provideCurrentActivityProvider =
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory.create(
            builder.lanravoApplicationModule);
    this.provideContextProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideContextFactory.create(
            builder.lanravoApplicationModule));
    // Receives the uncached current-activity provider together with two cached providers. Only the
    // permission utility itself is cached.
    this.permissionUtilsProvider = DoubleCheck.provider(PermissionUtils_Factory
        .create(provideCurrentActivityProvider, provideContextProvider,
            provideLanravoPreferencesManagerProvider));
    this.imageUtilsProvider =
        DoubleCheck.provider(ImageUtils_Factory.create(provideCurrentActivityProvider));
    // Must be assigned before the user API and Lanravo API providers below, because both are
    // derived from this client provider.
    this.provideApiClientProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideApiClientFactory.create(
            builder.lanravoApplicationModule, appComponentProvider));
    this.provideUserApiProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideUserApiFactory.create(
            builder.lanravoApplicationModule, provideApiClientProvider));
    // Reads the same Lanravo preferences singleton as the permission utility. It is assigned
    // before the report-score, location and Cognito providers that take it.
    this.deviceUtilsProvider = DoubleCheck.provider(DeviceUtils_Factory
        .create(provideContextProvider, provideCurrentActivityProvider,
            provideLanravoPreferencesManagerProvider));
    // Its three inputs are all assigned above. On first get() it builds the user API, which in
    // turn builds the API client if that has not happened yet.
    this.reportScoreManagerProvider = DoubleCheck.provider(ReportScoreManager_Factory
        .create(provideCurrentActivityProvider, provideUserApiProvider, deviceUtilsProvider));
    // Placed after permissionUtilsProvider, which it takes. Both are cached, so the location
    // utility and the delegate hold the same permission utility.
    this.locationUtilsProvider = DoubleCheck.provider(LocationUtils_Factory
        .create(provideContextProvider, provideLanravoPreferencesManagerProvider,
            permissionUtilsProvider));
    // Takes five providers, all set above: context, location, both Lanravo and user preferences,
    // and device utilities. Any of them not yet built is created on this provider's first get().
    this.provideCognitoManagerProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoManagerFactory.create(
            builder.lanravoApplicationModule, provideContextProvider, locationUtilsProvider,
            provideLanravoPreferencesManagerProvider, provideUserPreferencesManagerProvider,
            deviceUtilsProvider));
    // The ETag interceptor reads the Lanravo preferences and asset manager singletons. It must
    // exist before the OkHttp client below is wired to it.
    this.eTagInterceptorProvider = DoubleCheck.provider(LanravoInterceptor_ETagInterceptor_Factory
        .create(provideLanravoPreferencesManagerProvider, provideAssetManagerProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideOkHttpClientFactory.create(
            builder.lanravoApplicationModule, provideContextProvider, eTagInterceptorProvider));
    // Cached crash-reporting helper built from the user and Lanravo preference managers. The
    // delegate, the SM component and the home and welcome activities all share it.
    this.sKZCrashlyticsUtilsProvider = DoubleCheck.provider(SKZCrashlyticsUtils_Factory
        .create(provideUserPreferencesManagerProvider, provideLanravoPreferencesManagerProvider));
    // Must be set before deepLinkUtilProvider, which captures it on the next statement.
    this.provideHomeActivityProvider =
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory
            .create(builder.lanravoApplicationModule);
    // Takes the uncached home-activity provider plus three cached ones. The deep-link utility is
    // built once and then shared by the delegate and by several smaller components.
    this.deepLinkUtilProvider = DoubleCheck.provider(DeepLinkUtil_Factory
        .create(provideHomeActivityProvider, provideContextProvider,
            provideLanravoPreferencesManagerProvider, provideUserPreferencesManagerProvider));
    // Built from the context and the asset manager. Only the control-center component injects it.
    this.integrationVerificationProvider = DoubleCheck.provider(IntegrationVerification_Factory
        .create(provideContextProvider, provideAssetManagerProvider));
    // Derived from the same API client singleton as the user API. The home activity and control
    // center both receive it.
    this.provideLanravoApiProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideLanravoApiFactory.create(
            builder.lanravoApplicationModule, provideApiClientProvider));
    // Cached control center built from the context. The three activity components inject this one
    // instance through the internal-activity fields.
    this.provideControlCenterProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideControlCenterFactory.create(
            builder.lanravoApplicationModule, provideContextProvider));
    // Depends only on the React controller singleton, which was assigned first in this method.
    this.homeActivityControllerImplProvider =
        DoubleCheck.provider(HomeActivityControllerImpl_Factory.create(provideReactControllerProvider));
    // Takes exactly the same five inputs as the Cognito manager but is a separate cached object.
    // Only the home activity receives it.
    this.provideCognitoLifecycleProvider = DoubleCheck.provider(
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideCognitoLifecycleFactory.create(
            builder.lanravoApplicationModule, provideContextProvider, locationUtilsProvider,
            provideLanravoPreferencesManagerProvider, provideUserPreferencesManagerProvider,
            deviceUtilsProvider));
    // Both the action manager and the concurrency utility have no inputs. Each is built once on
    // first get().
    this.lanravoActionManagerProvider =
        DoubleCheck.provider(LanravoActionManager_Factory.create());
    this.concurrencyUtilProvider =
        DoubleCheck.provider(ConcurrencyUtil_Factory.create());
    // Assigned late because only the SRNC component's bridge factory captures it, and that
    // component is built after this constructor returns.
    this.provideApplicationProvider =
        LanravoApplicationDelegate_LanravoApplicationModule_ProvideApplicationFactory.create(
            builder.lanravoApplicationModule);
    this.provideGsonProvider = DoubleCheck.provider(LanravoApplicationDelegate_LanravoApplicationModule_ProvideGsonFactory.create(builder.lanravoApplicationModule));
  }

  /**
   * Each call returns a new builder. Inner builders and components read this component's provider
   * fields directly, so the parent's singletons are reused rather than rebuilt.
   */
  @Override
  public LanravoControlCenter.Component.Builder controlCenterBuilder() {
    return new SCC_ComponentBuilder();
  }

  @Override
  public WelcomeActivity.Component.Builder welcomeActivityBuilder() {
    return new WA_ComponentBuilder();
  }

  @Override
  public HomeActivity.Component.Builder homeActivityBuilder() {
    return new HA_ComponentBuilder();
  }

  @Override
  public DeepLinkDispatcherActivity.Component.Builder deepLinkActivityBuilder() {
    return new DLDA_ComponentBuilder();
  }

  @Override
  public ApiClient.Component.Builder apiClientBuilder() {
    return new AC_ComponentBuilder();
  }

  @Override
  public LanravoModule.Component.Builder lanravoModuleBuilder() {
    return new SM_ComponentBuilder();
  }

  @Override
  public ReactVersusManagerModule.Component.Builder reactVersusModuleBuilder() {
    return new RVMM_ComponentBuilder();
  }

  @Override
  public LanravoReactNativeController.Component.Builder lanravoReactNativeBuilder() {
    return new SRNC_ComponentBuilder();
  }

  @Override
  public LanravoAssetManager.Component.Builder assetManagerBuilder() {
    return new SAM_ComponentBuilder();
  }

  @Override
  public LanravoAssetManager.ThemeManager.Component.Builder themeBuilder() {
    return new TM_ComponentBuilder();
  }

  @Override
  public PreferencesManager.DefaultManager.Component.Builder defaultPreferencesManagerBuilder() {
    return new DM_ComponentBuilder();
  }

  @Override
  public PreferencesManager.LanravoManager.Component.Builder lanravoPreferencesManagerBuilder() {
    return new SPM_ComponentBuilder();
  }

  @Override
  public PreferencesManager.UserManager.Component.Builder userPreferencesManagerBuilder() {
    return new UM_ComponentBuilder();
  }

  /**
   * Fills the delegate's fields. Calling it again sets the same singleton instances a second time,
   * because every provider it reads is cached.
   */
  @Override
  public void inject(LanravoApplicationDelegate app) {
    injectLanravoApplicationDelegate(app);
  }

  /**
   * Each get() here may build an object together with everything it depends on. The first call is
   * the React controller, so that controller exists before any other field is set. By the time the
   * OkHttp client is read, its interceptor and the preference and asset singletons it uses have
   * already been created by earlier lines. The same instance is returned to the caller.
   */
  private LanravoApplicationDelegate injectLanravoApplicationDelegate(
      LanravoApplicationDelegate instance) {
    LanravoApplicationDelegate_MembersInjector.injectMLanravoReactNativeController(instance,
        provideReactControllerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMLanravoAssetManager(instance,
        provideAssetManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMDefaultPreferencesManager(instance,
        provideDefaultPreferencesManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMLanravoPreferencesManager(instance,
        provideLanravoPreferencesManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMUserPreferencesManager(instance,
        provideUserPreferencesManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMPermissionUtils(instance,
        permissionUtilsProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMImageUtils(instance, imageUtilsProvider.get());
    // On first use this creates the report-score manager, together with the user API and API
    // client it depends on.
    LanravoApplicationDelegate_MembersInjector.injectMReportScoreManager(instance,
        reportScoreManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMCognitoTrackManager(instance,
        provideCognitoManagerProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMApiClient(instance,
        provideApiClientProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMOkHttpClient(instance,
        provideOkHttpClientProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMSKZCrashlyticsUtils(instance,
        sKZCrashlyticsUtilsProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMDeviceUtils(instance,
        deviceUtilsProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMDeepLinkUtil(instance,
        deepLinkUtilProvider.get());
    LanravoApplicationDelegate_MembersInjector.injectMLocationUtils(instance,
        locationUtilsProvider.get());
    return instance;
  }

  /**
   * Both setters reject null through Preconditions.checkNotNull, which throws
   * NullPointerException. build() throws IllegalStateException when a required field was never
   * set.
   */
  private static final class Builder implements LanravoApplicationDelegate.AppComponent.Builder {
    private LanravoApplicationDelegate.LanravoApplicationModule lanravoApplicationModule;

    private LanravoApplicationDelegate application;

    @Override
    public LanravoApplicationDelegate.AppComponent build() {
      // The module is checked before the application. When neither was set, the message names the
      // module type.
      if (lanravoApplicationModule == null) {
        throw new IllegalStateException(LanravoApplicationDelegate.LanravoApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (application == null) {
        throw new IllegalStateException(LanravoApplicationDelegate.class.getCanonicalName() + " must be set");
      }
      // The builder itself is passed, so initialize() reads the module from it.
      return new DaggerLanravoApplicationDelegate_AppComponent(this);
    }

    @Override
    public DaggerLanravoApplicationDelegate_AppComponent.Builder application(
        LanravoApplicationDelegate application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public DaggerLanravoApplicationDelegate_AppComponent.Builder lanravoApplicationModule(
        LanravoApplicationDelegate.LanravoApplicationModule lanravoApplicationModule) {
      this.lanravoApplicationModule = Preconditions.checkNotNull(lanravoApplicationModule);
      return this;
    }
  }

  /**
   * Holds the connectivity manager and network connectivity manager only for this component. Each
   * SM component built gets its own pair, while the other eight injected values come from the
   * parent.
   */
  private final class SM_ComponentImpl implements LanravoModule.Component {
    private Provider<ConnectivityManager> provideConnectivityManagerProvider;

    private Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

    private SM_ComponentImpl(SM_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SM_ComponentBuilder builder) {
      // Uses the provider module supplied to the builder, together with the parent's context
      // singleton.
      this.provideConnectivityManagerProvider = DoubleCheck.provider(
          LanravoModule_ProviderModule_ProvideConnectivityManagerFactory.create(builder.providerModule, provideContextProvider));
      // Must come after provideConnectivityManagerProvider, which it captures along with the
      // parent's Lanravo preferences.
      this.networkConnectivityManagerProvider = DoubleCheck.provider(NetworkConnectivityManager_Factory
          .create(provideConnectivityManagerProvider, provideLanravoPreferencesManagerProvider));
    }

    @Override
    public void inject(LanravoModule lanravoModule) {
      injectLanravoModule(lanravoModule);
    }

    /**
     * Reading networkConnectivityManagerProvider here is what first builds this component's
     * connectivity manager. The other fields reuse the parent's cached objects.
     */
    private LanravoModule injectLanravoModule(LanravoModule instance) {
      LanravoModule_MembersInjector.injectMUserApi(instance, provideUserApiProvider.get());
      LanravoModule_MembersInjector.injectMReactController(instance, provideReactControllerProvider.get());
      LanravoModule_MembersInjector.injectMSKZCrashlyticsUtils(instance, sKZCrashlyticsUtilsProvider.get());
      LanravoModule_MembersInjector.injectMLocationUtils(instance, locationUtilsProvider.get());
      LanravoModule_MembersInjector.injectMDeviceUtils(instance, deviceUtilsProvider.get());
      LanravoModule_MembersInjector.injectMReportScoreManager(instance, reportScoreManagerProvider.get());
      LanravoModule_MembersInjector.injectMNetworkConnectivityManager(instance, networkConnectivityManagerProvider.get());
      LanravoModule_MembersInjector.injectMConcurrencyUtil(instance, concurrencyUtilProvider.get());
      LanravoModule_MembersInjector.injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
      // The Lanravo preferences manager is injected last. It is the same instance the delegate and
      // activities receive.
      LanravoModule_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesManagerProvider.get());
      return instance;
    }
  }

  private final class SM_ComponentBuilder implements LanravoModule.Component.Builder {
    private LanravoModule lanravoModule;

    private LanravoModule.ProviderModule providerModule;

    /**
     * Both the LanravoModule and its provider module are required. Each setter rejects null
     * immediately.
     */
    @Override
    public LanravoModule.Component build() {
      // providerModule is checked before lanravoModule. When both are missing, the exception names
      // the provider module.
      if (providerModule == null) {
        throw new IllegalStateException(LanravoModule.ProviderModule.class.getCanonicalName() + " must be set");
      }
      if (lanravoModule == null) {
        throw new IllegalStateException(LanravoModule.class.getCanonicalName() + " must be set");
      }
      return new SM_ComponentImpl(this);
    }

    @Override
    public SM_ComponentBuilder lanravoModule(LanravoModule lanravoModule) {
      this.lanravoModule = Preconditions.checkNotNull(lanravoModule);
      return this;
    }

    @Override
    public SM_ComponentBuilder providerModule(LanravoModule.ProviderModule providerModule) {
      this.providerModule = Preconditions.checkNotNull(providerModule);
      return this;
    }
  }

  /**
   * The job scheduler and alarm manager are cached per SAM component. Both are built from the
   * parent's context and from builder.managerModule.
   */
  private final class SAM_ComponentImpl implements LanravoAssetManager.Component {
    private Provider<LanravoAssetManager.IJobScheduler> provideSchedulerProvider;

    private Provider<AlarmManager> provideAlarmManagerProvider;

    private SAM_ComponentImpl(SAM_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SAM_ComponentBuilder builder) {
      // builder.managerModule is the default ManagerModule that build() creates. The module passed
      // to managerModule() is only checked for presence.
      this.provideSchedulerProvider = DoubleCheck.provider(LanravoAssetManager_ManagerModule_ProvideSchedulerFactory.create(builder.managerModule, provideContextProvider));
      this.provideAlarmManagerProvider = DoubleCheck.provider(LanravoAssetManager_ManagerModule_ProvideAlarmManagerFactory.create(builder.managerModule, provideContextProvider));
    }

    @Override
    public void inject(LanravoAssetManagerImpl manager) {
      injectLanravoAssetManagerImpl(manager);
    }

    private LanravoAssetManagerImpl injectLanravoAssetManagerImpl(LanravoAssetManagerImpl instance) {
      LanravoAssetManagerImpl_MembersInjector.injectMContext(instance, provideContextProvider.get());
      LanravoAssetManagerImpl_MembersInjector.injectMJobScheduler(instance, provideSchedulerProvider.get());
      LanravoAssetManagerImpl_MembersInjector.injectMAlarmManager(instance, provideAlarmManagerProvider.get());
      // The XML parse helper is not cached. A new one is made on every injection.
      LanravoAssetManagerImpl_MembersInjector.injectMXmlParseHelper(instance, XmlParseHelper_Factory.newXmlParseHelper());
      return instance;
    }
  }

  private final class SAM_ComponentBuilder implements LanravoAssetManager.Component.Builder {
    // The component is built with this default module; the supplied one only has to be set.
    private LanravoAssetManager.ManagerModule managerModule;

    private LanravoAssetManager.ManagerModule suppliedManagerModule;

    private LanravoAssetManager lanravoAssetManager;

    /**
     * First the default module is filled in, then the asset manager is checked, then the supplied
     * module. When both values are missing, the message names the asset manager.
     */
    @Override
    public LanravoAssetManager.Component build() {
      if (managerModule == null) {
        managerModule = new LanravoAssetManager.ManagerModule();
      }
      if (lanravoAssetManager == null) {
        throw new IllegalStateException(LanravoAssetManager.class.getCanonicalName() + " must be set");
      }
      if (suppliedManagerModule == null) {
        throw new IllegalStateException(LanravoAssetManager.ManagerModule.class.getCanonicalName() + " must be set");
      }
      return new SAM_ComponentImpl(this);
    }

    @Override
    public SAM_ComponentBuilder lanravoAssetManager(LanravoAssetManager lanravoAssetManager) {
      this.lanravoAssetManager = Preconditions.checkNotNull(lanravoAssetManager);
      return this;
    }

    @Override
    public SAM_ComponentBuilder managerModule(LanravoAssetManager.ManagerModule managerModule) {
      this.suppliedManagerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }
  }

  private final class TM_ComponentImpl implements LanravoAssetManager.ThemeManager.Component {
    private TM_ComponentImpl(TM_ComponentBuilder builder) {

    }

    @Override
    public void inject(LanravoAssetManagerImpl.ThemeManagerImpl manager) {
    }
  }

  private final class TM_ComponentBuilder implements LanravoAssetManager.ThemeManager.Component.Builder {
    private LanravoAssetManager.ThemeManager themeManager;

    private LanravoAssetManager.ThemeManager.ManagerModule managerModule;

    /**
     * themeManager is checked before managerModule. Each setter rejects null before storing.
     */
    @Override
    public LanravoAssetManager.ThemeManager.Component build() {
      if (themeManager == null) {
        throw new IllegalStateException(LanravoAssetManager.ThemeManager.class.getCanonicalName() + " must be set");
      }
      if (managerModule == null) {
        throw new IllegalStateException(LanravoAssetManager.ThemeManager.ManagerModule.class.getCanonicalName() + " must be set");
      }
      return new TM_ComponentImpl(this);
    }

    @Override
    public TM_ComponentBuilder themeManager(LanravoAssetManager.ThemeManager themeManager) {
      this.themeManager = Preconditions.checkNotNull(themeManager);
      return this;
    }

    @Override
    public TM_ComponentBuilder managerModule(LanravoAssetManager.ThemeManager.ManagerModule managerModule) {
      this.managerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }
  }

  /**
   * SharedPreferences are cached per DM component and come from the default module's factory and
   * the parent context.
   */
  private final class DM_ComponentImpl implements PreferencesManager.DefaultManager.Component {
    private Provider<SharedPreferences> provideDefaultPreferencesProvider;

    private DM_ComponentImpl(DM_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final DM_ComponentBuilder builder) {
      this.provideDefaultPreferencesProvider = DoubleCheck.provider(PreferencesManager_DefaultManager_ManagerModule_ProvideDefaultPreferencesFactory.create(builder.managerModule, provideContextProvider));
    }

    @Override
    public void inject(PreferencesManagerImpl.DefaultManagerImpl manager) {
      injectDefaultManagerImpl(manager);
    }

    private PreferencesManagerImpl.DefaultManagerImpl injectDefaultManagerImpl(PreferencesManagerImpl.DefaultManagerImpl instance) {
      PreferencesManagerImpl_DefaultManagerImpl_MembersInjector.injectMDefaultPreferences(instance, provideDefaultPreferencesProvider.get());
      return instance;
    }
  }

  private final class DM_ComponentBuilder implements PreferencesManager.DefaultManager.Component.Builder {
    private PreferencesManager.DefaultManager defaultManager;

    // The component is built with this default module; the supplied one only has to be set.
    private PreferencesManager.DefaultManager.ManagerModule managerModule;

    private PreferencesManager.DefaultManager.ManagerModule suppliedManagerModule;

    /**
     * Check order is: default module created, manager checked, supplied module checked. A build
     * with only a manager still throws, naming ManagerModule.
     */
    @Override
    public PreferencesManager.DefaultManager.Component build() {
      if (managerModule == null) {
        managerModule = new PreferencesManager.DefaultManager.ManagerModule();
      }
      if (defaultManager == null) {
        throw new IllegalStateException(PreferencesManager.DefaultManager.class.getCanonicalName() + " must be set");
      }
      if (suppliedManagerModule == null) {
        throw new IllegalStateException(PreferencesManager.DefaultManager.ManagerModule.class.getCanonicalName() + " must be set");
      }
      return new DM_ComponentImpl(this);
    }

    @Override
    public DM_ComponentBuilder defaultManager(PreferencesManager.DefaultManager defaultManager) {
      this.defaultManager = Preconditions.checkNotNull(defaultManager);
      return this;
    }

    @Override
    public DM_ComponentBuilder managerModule(PreferencesManager.DefaultManager.ManagerModule managerModule) {
      this.suppliedManagerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }
  }

  private final class SPM_ComponentImpl implements PreferencesManager.LanravoManager.Component {
    private Provider<LanravoPreferences> provideLanravoPreferencesProvider;

    private SPM_ComponentImpl(SPM_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SPM_ComponentBuilder builder) {
      // The LanravoPreferences instance is cached per SPM component. A new component built later
      // gets a new instance.
      this.provideLanravoPreferencesProvider = DoubleCheck.provider(PreferencesManager_LanravoManager_ManagerModule_ProvideLanravoPreferencesFactory.create(builder.managerModule, provideContextProvider));
    }

    @Override
    public void inject(PreferencesManagerImpl.LanravoManagerImpl manager) {
      injectLanravoManagerImpl(manager);
    }

    /**
     * Reading the provider here creates this component's LanravoPreferences on first use. Later
     * injections through the same component reuse it.
     */
    private PreferencesManagerImpl.LanravoManagerImpl injectLanravoManagerImpl(PreferencesManagerImpl.LanravoManagerImpl instance) {
      PreferencesManagerImpl_LanravoManagerImpl_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesProvider.get());
      return instance;
    }
  }

  private final class SPM_ComponentBuilder implements PreferencesManager.LanravoManager.Component.Builder {
    private PreferencesManager.LanravoManager lanravoManager;

    // The component is built with this default module; the supplied one only has to be set.
    private PreferencesManager.LanravoManager.ManagerModule managerModule;

    private PreferencesManager.LanravoManager.ManagerModule suppliedManagerModule;

    /**
     * Same rule as the other preference builders. The default module is created first, and a
     * missing supplied module still makes the build fail.
     */
    @Override
    public PreferencesManager.LanravoManager.Component build() {
      if (managerModule == null) {
        managerModule = new PreferencesManager.LanravoManager.ManagerModule();
      }
      if (lanravoManager == null) {
        throw new IllegalStateException(PreferencesManager.LanravoManager.class.getCanonicalName() + " must be set");
      }
      if (suppliedManagerModule == null) {
        throw new IllegalStateException(PreferencesManager.LanravoManager.ManagerModule.class.getCanonicalName() + " must be set");
      }
      return new SPM_ComponentImpl(this);
    }

    @Override
    public SPM_ComponentBuilder lanravoManager(PreferencesManager.LanravoManager lanravoManager) {
      this.lanravoManager = Preconditions.checkNotNull(lanravoManager);
      return this;
    }

    @Override
    public SPM_ComponentBuilder managerModule(PreferencesManager.LanravoManager.ManagerModule managerModule) {
      this.suppliedManagerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }
  }

  private final class UM_ComponentImpl implements PreferencesManager.UserManager.Component {
    private Provider<LanravoUserPreferences> provideUserPreferencesProvider;

    private UM_ComponentImpl(UM_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final UM_ComponentBuilder builder) {
      // The LanravoUserPreferences instance is cached per UM component, built from the default
      // module and the app context.
      this.provideUserPreferencesProvider = DoubleCheck.provider(PreferencesManager_UserManager_ManagerModule_ProvideUserPreferencesFactory.create(builder.managerModule, provideContextProvider));
    }

    @Override
    public void inject(PreferencesManagerImpl.UserManagerImpl manager) {
      injectUserManagerImpl(manager);
    }

    /**
     * The user-preferences object is built on first use and kept for the life of this UM
     * component.
     */
    private PreferencesManagerImpl.UserManagerImpl injectUserManagerImpl(PreferencesManagerImpl.UserManagerImpl instance) {
      PreferencesManagerImpl_UserManagerImpl_MembersInjector.injectMUserPreferences(instance, provideUserPreferencesProvider.get());
      return instance;
    }
  }

  private final class UM_ComponentBuilder implements PreferencesManager.UserManager.Component.Builder {
    private PreferencesManager.UserManager userManager;

    // The component is built with this default module; the supplied one only has to be set.
    private PreferencesManager.UserManager.ManagerModule managerModule;

    private PreferencesManager.UserManager.ManagerModule suppliedManagerModule;

    /**
     * userManager is checked first. After that, a missing supplied module is the only remaining
     * cause of failure.
     */
    @Override
    public PreferencesManager.UserManager.Component build() {
      if (managerModule == null) {
        managerModule = new PreferencesManager.UserManager.ManagerModule();
      }
      if (userManager == null) {
        throw new IllegalStateException(PreferencesManager.UserManager.class.getCanonicalName() + " must be set");
      }
      if (suppliedManagerModule == null) {
        throw new IllegalStateException(PreferencesManager.UserManager.ManagerModule.class.getCanonicalName() + " must be set");
      }
      return new UM_ComponentImpl(this);
    }

    @Override
    public UM_ComponentBuilder userManager(PreferencesManager.UserManager userManager) {
      this.userManager = Preconditions.checkNotNull(userManager);
      return this;
    }

    @Override
    public UM_ComponentBuilder managerModule(PreferencesManager.UserManager.ManagerModule managerModule) {
      this.suppliedManagerModule = Preconditions.checkNotNull(managerModule);
      return this;
    }
  }

  /**
   * ApiTransactions is cached per AC component. It is built from the parent's context, device and
   * location singletons.
   */
  private final class AC_ComponentImpl implements ApiClient.Component {
    private Provider<ApiTransactions> apiTransactionsProvider;

    private AC_ComponentImpl(AC_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AC_ComponentBuilder builder) {
      // Takes the same three parent providers that are injected into the ApiCommon fields. The
      // client and its transactions object therefore share one context, one device utility and one
      // location utility.
      this.apiTransactionsProvider = DoubleCheck.provider(ApiTransactions_Factory
          .create(provideContextProvider, deviceUtilsProvider, locationUtilsProvider));
    }

    @Override
    public void inject(ApiClientImpl client) {
      injectApiClientImpl(client);
    }

    /**
     * The three ApiCommon fields are set before the ApiClientImpl field, and the transactions
     * object is built on this first get().
     */
    private ApiClientImpl injectApiClientImpl(ApiClientImpl instance) {
      ApiCommon_MembersInjector.injectMContext(instance, provideContextProvider.get());
      ApiCommon_MembersInjector.injectMDeviceUtils(instance, deviceUtilsProvider.get());
      ApiCommon_MembersInjector.injectMLocationUtils(instance, locationUtilsProvider.get());
      ApiClientImpl_MembersInjector.injectMApiTransactions(instance, apiTransactionsProvider.get());
      return instance;
    }
  }

  private final class AC_ComponentBuilder implements ApiClient.Component.Builder {
    private ApiClient apiClient;

    private ApiClient.ClientModule clientModule;

    /**
     * The API client is checked before the client module. Neither setter accepts null.
     */
    @Override
    public ApiClient.Component build() {
      if (apiClient == null) {
        throw new IllegalStateException(ApiClient.class.getCanonicalName() + " must be set");
      }
      if (clientModule == null) {
        throw new IllegalStateException(ApiClient.ClientModule.class.getCanonicalName() + " must be set");
      }
      return new AC_ComponentImpl(this);
    }

    @Override
    public AC_ComponentBuilder apiClient(ApiClient apiClient) {
      this.apiClient = Preconditions.checkNotNull(apiClient);
      return this;
    }

    @Override
    public AC_ComponentBuilder clientModule(ApiClient.ClientModule clientModule) {
      this.clientModule = Preconditions.checkNotNull(clientModule);
      return this;
    }
  }

  /**
   * Has no providers of its own. Every injected value is a parent singleton, so building a new
   * component per activity instance creates no new services.
   */
  private final class DLDA_ComponentImpl implements DeepLinkDispatcherActivity.Component {
    private DLDA_ComponentImpl(DLDA_ComponentBuilder builder) {
    }

    @Override
    public void inject(DeepLinkDispatcherActivity deepLinkActivity) {
      injectDeepLinkDispatcherActivity(deepLinkActivity);
    }

    private DeepLinkDispatcherActivity injectDeepLinkDispatcherActivity(DeepLinkDispatcherActivity instance) {
      // The LanravoInternalActivity fields are filled before the DeepLinkDispatcherActivity ones.
      // The same base-class-first order is used for the home and welcome activities.
      LanravoInternalActivity_MembersInjector.injectMPermissions(instance, permissionUtilsProvider.get());
      LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, provideControlCenterProvider.get());
      LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, provideLanravoPreferencesManagerProvider.get());
      // The deep-link utility comes from the parent. Any activity injected through this component
      // shares it with the home activity and control center.
      DeepLinkDispatcherActivity_MembersInjector.injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
      return instance;
    }
  }

  private final class DLDA_ComponentBuilder implements DeepLinkDispatcherActivity.Component.Builder {
    private DeepLinkDispatcherActivity deepLinkActivity;

    /**
     * Only the activity itself is required. The activity-module setter returns the builder without
     * storing anything.
     */
    @Override
    public DeepLinkDispatcherActivity.Component build() {
      if (deepLinkActivity == null) {
        throw new IllegalStateException(DeepLinkDispatcherActivity.class.getCanonicalName() + " must be set");
      }
      return new DLDA_ComponentImpl(this);
    }

    @Override
    public DLDA_ComponentBuilder deepLinkActivity(DeepLinkDispatcherActivity deepLinkActivity) {
      this.deepLinkActivity = Preconditions.checkNotNull(deepLinkActivity);
      return this;
    }

    @Override
    public DLDA_ComponentBuilder activityModule(DeepLinkDispatcherActivity.ActivityModule activityModule) {
      return this;
    }
  }

  /**
   * Like the other activity components, it keeps no state. Injection reads only the parent's
   * cached providers.
   */
  private final class HA_ComponentImpl implements HomeActivity.Component {
    private HA_ComponentImpl(HA_ComponentBuilder builder) {
    }

    @Override
    public void inject(HomeActivity homeActivity) {
      injectHomeActivity(homeActivity);
    }

    private HomeActivity injectHomeActivity(HomeActivity instance) {
      LanravoInternalActivity_MembersInjector.injectMPermissions(instance, permissionUtilsProvider.get());
      LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, provideControlCenterProvider.get());
      LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, provideLanravoPreferencesManagerProvider.get());
      // The cast is needed because homeActivityControllerImplProvider is a raw Provider. Its first
      // get() creates the controller, using the React controller singleton.
      HomeActivity_MembersInjector.injectMController(instance, (HomeActivity.Controller) homeActivityControllerImplProvider.get());
      HomeActivity_MembersInjector.injectMUserApi(instance, provideUserApiProvider.get());
      HomeActivity_MembersInjector.injectMLanravoApi(instance, provideLanravoApiProvider.get());
      // This is the same singleton already injected through LanravoInternalActivity a few lines up.
      // Both fields hold one instance.
      HomeActivity_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesManagerProvider.get());
      HomeActivity_MembersInjector.injectMCognitoLifecycleOwner(instance, provideCognitoLifecycleProvider.get());
      HomeActivity_MembersInjector.injectMSKZCrashlyticsUtils(instance, sKZCrashlyticsUtilsProvider.get());
      HomeActivity_MembersInjector.injectMLanravoActionManager(instance, lanravoActionManagerProvider.get());
      HomeActivity_MembersInjector.injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
      // The same React controller singleton that the home controller received when it was created.
      HomeActivity_MembersInjector.injectMReactController(instance, provideReactControllerProvider.get());
      return instance;
    }
  }

  private final class HA_ComponentBuilder implements HomeActivity.Component.Builder {
    private HomeActivity homeActivity;

    /**
     * Only homeActivity must be set. A null argument to the setter fails at once with
     * NullPointerException.
     */
    @Override
    public HomeActivity.Component build() {
      if (homeActivity == null) {
        throw new IllegalStateException(HomeActivity.class.getCanonicalName() + " must be set");
      }
      return new HA_ComponentImpl(this);
    }

    @Override
    public HA_ComponentBuilder homeActivity(HomeActivity homeActivity) {
      this.homeActivity = Preconditions.checkNotNull(homeActivity);
      return this;
    }

    @Override
    public HA_ComponentBuilder activityModule(HomeActivity.ActivityModule activityModule) {
      return this;
    }
  }

  /**
   * Injects the three internal-activity fields and then the crash-reporting helper. All four
   * values are parent singletons.
   */
  private final class WA_ComponentImpl implements WelcomeActivity.Component {
    private WA_ComponentImpl(WA_ComponentBuilder builder) {
    }

    @Override
    public void inject(WelcomeActivity welcomeActivity) {
      injectWelcomeActivity(welcomeActivity);
    }

    private WelcomeActivity injectWelcomeActivity(WelcomeActivity instance) {
      LanravoInternalActivity_MembersInjector.injectMPermissions(instance, permissionUtilsProvider.get());
      LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, provideControlCenterProvider.get());
      LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, provideLanravoPreferencesManagerProvider.get());
      WelcomeActivity_MembersInjector.injectMSKZCrashlyticsUtils(instance, sKZCrashlyticsUtilsProvider.get());
      return instance;
    }
  }

  private final class WA_ComponentBuilder implements WelcomeActivity.Component.Builder {
    private WelcomeActivity welcomeActivity;

    /**
     * Same required-activity check as the other activity builders. The activity-module setter only
     * returns the builder.
     */
    @Override
    public WelcomeActivity.Component build() {
      if (welcomeActivity == null) {
        throw new IllegalStateException(WelcomeActivity.class.getCanonicalName() + " must be set");
      }
      return new WA_ComponentImpl(this);
    }

    @Override
    public WA_ComponentBuilder welcomeActivity(WelcomeActivity welcomeActivity) {
      this.welcomeActivity = Preconditions.checkNotNull(welcomeActivity);
      return this;
    }

    @Override
    public WA_ComponentBuilder activityModule(WelcomeActivity.ActivityModule activityModule) {
      return this;
    }
  }

  /**
   * Keeps no providers of its own. Every value it injects comes from the parent.
   */
  private final class SCC_ComponentImpl implements LanravoControlCenter.Component {
    private SCC_ComponentImpl(SCC_ComponentBuilder builder) {
    }

    @Override
    public void inject(LanravoControlCenter controlCenter) {
      injectLanravoControlCenter(controlCenter);
    }

    private LanravoControlCenter injectLanravoControlCenter(LanravoControlCenter instance) {
      // Passes the uncached provider rather than a value. The control center can call get()
      // whenever it needs the activity, and each such call goes back to the module.
      LanravoControlCenter_MembersInjector.injectMActivity(instance, provideCurrentActivityProvider);
      LanravoControlCenter_MembersInjector.injectMIntegration(instance, integrationVerificationProvider.get());
      LanravoControlCenter_MembersInjector.injectMReactController(instance, provideReactControllerProvider.get());
      LanravoControlCenter_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesManagerProvider.get());
      LanravoControlCenter_MembersInjector.injectMDeviceUtils(instance, deviceUtilsProvider.get());
      LanravoControlCenter_MembersInjector.injectMReportScoreManager(instance, reportScoreManagerProvider.get());
      LanravoControlCenter_MembersInjector.injectMLanravoApi(instance, provideLanravoApiProvider.get());
      LanravoControlCenter_MembersInjector.injectMDeepLinkUtil(instance, deepLinkUtilProvider.get());
      return instance;
    }
  }

  private final class SCC_ComponentBuilder implements LanravoControlCenter.Component.Builder {
    private LanravoControlCenter controlCenter;

    /**
     * The control center must be set before build(). The control-module setter returns the builder
     * without storing the module.
     */
    @Override
    public LanravoControlCenter.Component build() {
      if (controlCenter == null) {
        throw new IllegalStateException(LanravoControlCenter.class.getCanonicalName() + " must be set");
      }
      return new SCC_ComponentImpl(this);
    }

    @Override
    public SCC_ComponentBuilder controlCenter(LanravoControlCenter controlCenter) {
      this.controlCenter = Preconditions.checkNotNull(controlCenter);
      return this;
    }

    @Override
    public SCC_ComponentBuilder controlModule(LanravoControlCenter.ControlModule controlModule) {
      return this;
    }
  }

  /**
   * Injects five parent singletons into the React versus module, starting with the context and
   * location utility.
   */
  private final class RVMM_ComponentImpl implements ReactVersusManagerModule.Component {
    private RVMM_ComponentImpl(RVMM_ComponentBuilder builder) {
    }

    @Override
    public void inject(ReactVersusManagerModule versusModule) {
      injectReactVersusManagerModule(versusModule);
    }

    private ReactVersusManagerModule injectReactVersusManagerModule(ReactVersusManagerModule instance) {
      ReactVersusManagerModule_MembersInjector.injectMContext(instance, provideContextProvider.get());
      ReactVersusManagerModule_MembersInjector.injectMLocationUtils(instance, locationUtilsProvider.get());
      ReactVersusManagerModule_MembersInjector.injectMPermissionUtils(instance, permissionUtilsProvider.get());
      ReactVersusManagerModule_MembersInjector.injectMReportScoreManager(instance, reportScoreManagerProvider.get());
      ReactVersusManagerModule_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesManagerProvider.get());
      return instance;
    }
  }

  private final class RVMM_ComponentBuilder implements ReactVersusManagerModule.Component.Builder {
    private ReactVersusManagerModule ReactVersusModule;

    /**
     * Only the module instance is checked. Its setter keeps the capitalised parameter name, and
     * the provider-module setter returns the builder unchanged.
     */
    @Override
    public ReactVersusManagerModule.Component build() {
      if (ReactVersusModule == null) {
        throw new IllegalStateException(ReactVersusManagerModule.class.getCanonicalName() + " must be set");
      }
      return new RVMM_ComponentImpl(this);
    }

    @Override
    public RVMM_ComponentBuilder ReactVersusModule(ReactVersusManagerModule ReactVersusModule) {
      this.ReactVersusModule = Preconditions.checkNotNull(ReactVersusModule);
      return this;
    }

    @Override
    public RVMM_ComponentBuilder providerModule(ReactVersusManagerModule.ProviderModule providerModule) {
      return this;
    }
  }

  /**
   * Each SRNC component gets its own package loader, bridge, OTA package and emitter. Two of these
   * providers are raw, so their values carry no static type.
   */
  private final class SRNC_ComponentImpl implements LanravoReactNativeController.Component {
    private Provider packageLoaderProvider;

    private Provider<LanravoReactBridge> lanravoReactBridgeProvider;

    private Provider lanravoOTAPackageProvider;

    private LanravoReactNativeController_ControllerModule_ProvideReactContextFactory provideReactContextProvider;

    private Provider<LanravoReactNativeControllerImpl.ReactEmitterImpl> reactEmitterImplProvider;

    private SRNC_ComponentImpl(SRNC_ComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SRNC_ComponentBuilder builder) {
      // Assigned before the bridge, which captures this provider among its eight inputs.
      this.packageLoaderProvider = DoubleCheck.provider(LanravoReactBridge_PackageLoader_Factory.create(provideContextProvider, provideLanravoPreferencesManagerProvider, provideCurrentActivityProvider));
      // The bridge's eight inputs are the uncached application and current-activity factories, the
      // control center, all three preference managers, the package loader and Gson.
      this.lanravoReactBridgeProvider = DoubleCheck.provider(LanravoReactBridge_Factory.create(provideApplicationProvider, provideControlCenterProvider, provideCurrentActivityProvider, provideDefaultPreferencesManagerProvider, provideLanravoPreferencesManagerProvider, provideUserPreferencesManagerProvider, packageLoaderProvider, provideGsonProvider));
      // The OTA package reads the parent's Lanravo preferences, current activity, context, asset
      // manager and Cognito manager, all assigned when the parent was built.
      this.lanravoOTAPackageProvider = DoubleCheck.provider(LanravoOTAPackage_Factory.create(provideLanravoPreferencesManagerProvider, provideCurrentActivityProvider, provideContextProvider, provideAssetManagerProvider, provideCognitoManagerProvider));
      // This factory is not cached. Any direct get() goes through the module again, using the
      // bridge singleton of this component. It must come after lanravoReactBridgeProvider is
      // assigned.
      this.provideReactContextProvider = LanravoReactNativeController_ControllerModule_ProvideReactContextFactory.create(builder.controllerModule, lanravoReactBridgeProvider);
      // The emitter is cached for this component even though the react-context factory it is built
      // from is not.
      this.reactEmitterImplProvider = DoubleCheck.provider(LanravoReactNativeControllerImpl_ReactEmitterImpl_Factory.create(provideReactContextProvider));
    }

    @Override
    public void inject(LanravoReactNativeControllerImpl impl) {
      injectLanravoReactNativeControllerImpl(impl);
    }

    /**
     * The bridge is read first, so the bridge and its package loader exist before the OTA package
     * and emitter are built.
     */
    private LanravoReactNativeControllerImpl injectLanravoReactNativeControllerImpl(LanravoReactNativeControllerImpl instance) {
      LanravoReactNativeControllerImpl_MembersInjector.injectMReactBridge(instance, lanravoReactBridgeProvider.get());
      // lanravoOTAPackageProvider is raw, so the value passes through untyped. It is one OTA
      // package per SRNC component, built from the app-wide preferences, asset manager and Cognito
      // manager.
      LanravoReactNativeControllerImpl_MembersInjector.injectMPackage(instance, lanravoOTAPackageProvider.get());
      LanravoReactNativeControllerImpl_MembersInjector.injectMLanravoPreferences(instance, provideLanravoPreferencesManagerProvider.get());
      // The emitter is set last. Its first get() goes through the react-context factory, which
      // reads this component's bridge.
      LanravoReactNativeControllerImpl_MembersInjector.injectMReactEmitter(instance, reactEmitterImplProvider.get());
      return instance;
    }
  }

  private final class SRNC_ComponentBuilder implements LanravoReactNativeController.Component.Builder {
    private LanravoReactNativeController lanravoReactNativeController;

    // The component is built with the supplied module.
    private LanravoReactNativeController.ControllerModule controllerModule;

    private LanravoReactNativeController.ControllerModule suppliedControllerModule;

    /**
     * When no module was supplied, a default module is assigned here, but build() then fails on
     * the supplied-module check below. So the component is only ever built with a supplied module.
     */
    @Override
    public LanravoReactNativeController.Component build() {
      // The controller module passed to the react context factory is the supplied one.
      if (controllerModule == null) {
        controllerModule = new LanravoReactNativeController.ControllerModule();
      }
      if (lanravoReactNativeController == null) {
        throw new IllegalStateException(LanravoReactNativeController.class.getCanonicalName() + " must be set");
      }
      // A missing supplied controller module fails here, after lanravoReactNativeController has
      // been checked.
      if (suppliedControllerModule == null) {
        throw new IllegalStateException(LanravoReactNativeController.ControllerModule.class.getCanonicalName() + " must be set");
      }
      return new SRNC_ComponentImpl(this);
    }

    @Override
    public SRNC_ComponentBuilder lanravoReactNativeController(LanravoReactNativeController lanravoReactNativeController) {
      this.lanravoReactNativeController = Preconditions.checkNotNull(lanravoReactNativeController);
      return this;
    }

    @Override
    public SRNC_ComponentBuilder controllerModule(LanravoReactNativeController.ControllerModule controllerModule) {
      // The chained assignment stores one module in both fields. The field the factory reads is
      // therefore the caller's module, not a default one.
      this.suppliedControllerModule = this.controllerModule = Preconditions.checkNotNull(controllerModule);
      return this;
    }
  }
}
