/*
 * Injects a HomeActivity's dependencies from eleven stored providers, drawing one value per field,
 * twelve fields in all since one provider feeds two. The constructor and create only store the
 * providers; values are fetched only inside injectMembers. HomeActivity's own fields are set by
 * the static inject methods, each a plain assignment with no null check, so a provider returning
 * null leaves that field null.
 */
package com.lanravo.activity.home;

import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoControlCenter;
import com.lanravo.activity.LanravoInternalActivity_MembersInjector;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.SKZCrashlyticsUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for HomeActivity. It fills the fields inherited from
 * LanravoInternalActivity first, then HomeActivity's own fields, each from its own provider.
 */
public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  /**
   * Feeds the base class's mPermissions field.
   */
  private final Provider<PermissionUtils> mPermissionsProvider;

  /**
   * Feeds the base class's mControlCenter field.
   */
  private final Provider<LanravoControlCenter> mControlCenterProvider;

  /**
   * One provider serves two fields: the base class's mLanravoPreferencesManager and HomeActivity's
   * mLanravoPreferences. get() is called once for each, so whether both fields hold the same object
   * depends on how the binding is scoped.
   */
  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesAndMLanravoPreferencesManagerProvider;

  /**
   * Supplies mController, typed as the HomeActivity.Controller interface.
   */
  private final Provider<HomeActivity.Controller> mControllerProvider;

  private final Provider<UserApi> mUserApiProvider;

  private final Provider<LanravoApi> mLanravoApiProvider;

  private final Provider<HomeActivity.CognitoLifecycleOwner> mCognitoLifecycleOwnerProvider;

  private final Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider;

  private final Provider<LanravoActionManager> mLanravoActionManagerProvider;

  private final Provider<DeepLinkUtil> mDeepLinkUtilProvider;

  /**
   * Separate from mControllerProvider: this one yields the React Native controller itself for
   * mReactController.
   */
  private final Provider<LanravoReactNativeController> mReactControllerProvider;

  /**
   * Each of the eleven parameters has a distinct Provider type, so passing them in the wrong order
   * fails to compile.
   */
  public HomeActivity_MembersInjector(Provider<PermissionUtils> mPermissionsProvider, Provider<LanravoControlCenter> mControlCenterProvider, Provider<PreferencesManager.LanravoManager> mLanravoPreferencesAndMLanravoPreferencesManagerProvider, Provider<HomeActivity.Controller> mControllerProvider, Provider<UserApi> mUserApiProvider, Provider<LanravoApi> mLanravoApiProvider, Provider<HomeActivity.CognitoLifecycleOwner> mCognitoLifecycleOwnerProvider, Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider, Provider<LanravoActionManager> mLanravoActionManagerProvider, Provider<DeepLinkUtil> mDeepLinkUtilProvider, Provider<LanravoReactNativeController> mReactControllerProvider) {  
    this.mPermissionsProvider = mPermissionsProvider;
    this.mControlCenterProvider = mControlCenterProvider;
    this.mLanravoPreferencesAndMLanravoPreferencesManagerProvider = mLanravoPreferencesAndMLanravoPreferencesManagerProvider;
    this.mControllerProvider = mControllerProvider;
    this.mUserApiProvider = mUserApiProvider;
    this.mLanravoApiProvider = mLanravoApiProvider;
    this.mCognitoLifecycleOwnerProvider = mCognitoLifecycleOwnerProvider;
    this.mSKZCrashlyticsUtilsProvider = mSKZCrashlyticsUtilsProvider;
    this.mLanravoActionManagerProvider = mLanravoActionManagerProvider;
    this.mDeepLinkUtilProvider = mDeepLinkUtilProvider;
    this.mReactControllerProvider = mReactControllerProvider;
  }

  /**
   * Takes the same arguments as the constructor and returns the result as the MembersInjector
   * interface.
   */
  public static MembersInjector<HomeActivity> create(Provider<PermissionUtils> mPermissionsProvider, Provider<LanravoControlCenter> mControlCenterProvider, Provider<PreferencesManager.LanravoManager> mLanravoPreferencesAndMLanravoPreferencesManagerProvider, Provider<HomeActivity.Controller> mControllerProvider, Provider<UserApi> mUserApiProvider, Provider<LanravoApi> mLanravoApiProvider, Provider<HomeActivity.CognitoLifecycleOwner> mCognitoLifecycleOwnerProvider, Provider<SKZCrashlyticsUtils> mSKZCrashlyticsUtilsProvider, Provider<LanravoActionManager> mLanravoActionManagerProvider, Provider<DeepLinkUtil> mDeepLinkUtilProvider, Provider<LanravoReactNativeController> mReactControllerProvider) {  
      return new HomeActivity_MembersInjector(mPermissionsProvider, mControlCenterProvider, mLanravoPreferencesAndMLanravoPreferencesManagerProvider, mControllerProvider, mUserApiProvider, mLanravoApiProvider, mCognitoLifecycleOwnerProvider, mSKZCrashlyticsUtilsProvider, mLanravoActionManagerProvider, mDeepLinkUtilProvider, mReactControllerProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {  
    LanravoInternalActivity_MembersInjector.injectMPermissions(instance, mPermissionsProvider.get());
    LanravoInternalActivity_MembersInjector.injectMControlCenter(instance, mControlCenterProvider.get());
    // First of two get() calls on the shared provider; the second is for mLanravoPreferences
    // below.
    LanravoInternalActivity_MembersInjector.injectMLanravoPreferencesManager(instance, mLanravoPreferencesAndMLanravoPreferencesManagerProvider.get());
    // Each get() runs before its inject call, so a provider that throws stops injection with
    // earlier fields already set and later ones left unset.
    injectMController(instance, mControllerProvider.get());
    injectMUserApi(instance, mUserApiProvider.get());
    injectMLanravoApi(instance, mLanravoApiProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesAndMLanravoPreferencesManagerProvider.get());
    injectMCognitoLifecycleOwner(instance, mCognitoLifecycleOwnerProvider.get());
    injectMSKZCrashlyticsUtils(instance, mSKZCrashlyticsUtilsProvider.get());
    injectMLanravoActionManager(instance, mLanravoActionManagerProvider.get());
    injectMDeepLinkUtil(instance, mDeepLinkUtilProvider.get());
    // Whether this is the same object the controller holds depends on how
    // LanravoReactNativeController is bound.
    injectMReactController(instance, mReactControllerProvider.get());
  }

  /**
   * Each static inject method assigns one field directly, so it can also be called with a value
   * that did not come from a provider.
   */
  public static void injectMController(HomeActivity instance, HomeActivity.Controller mController) { 
    instance.mController = mController;
  }

  public static void injectMUserApi(HomeActivity instance, UserApi mUserApi) { 
    instance.mUserApi = mUserApi;
  }

  public static void injectMLanravoApi(HomeActivity instance, LanravoApi mLanravoApi) { 
    instance.mLanravoApi = mLanravoApi;
  }

  public static void injectMLanravoPreferences(HomeActivity instance, PreferencesManager.LanravoManager mLanravoPreferences) { 
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMCognitoLifecycleOwner(HomeActivity instance, HomeActivity.CognitoLifecycleOwner mCognitoLifecycleOwner) { 
    instance.mCognitoLifecycleOwner = mCognitoLifecycleOwner;
  }

  public static void injectMSKZCrashlyticsUtils(HomeActivity instance, SKZCrashlyticsUtils mSKZCrashlyticsUtils) { 
    instance.mSKZCrashlyticsUtils = mSKZCrashlyticsUtils;
  }

  public static void injectMLanravoActionManager(HomeActivity instance, LanravoActionManager mLanravoActionManager) { 
    instance.mLanravoActionManager = mLanravoActionManager;
  }

  public static void injectMDeepLinkUtil(HomeActivity instance, DeepLinkUtil mDeepLinkUtil) { 
    instance.mDeepLinkUtil = mDeepLinkUtil;
  }

  public static void injectMReactController(HomeActivity instance, LanravoReactNativeController mReactController) { 
    instance.mReactController = mReactController;
  }

}
