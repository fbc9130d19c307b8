/*
 * Dagger factory that creates DeepLinkUtil with its no-argument constructor and then fills its
 * four injected fields through DeepLinkUtil_MembersInjector. The HomeActivity provider itself is
 * stored in the instance, so the activity is looked up at each use, while the context and both
 * preference managers are resolved once per get(). Each get() call returns a new instance.
 */
package com.lanravo.util.deeplink;

import android.content.Context;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeepLinkUtil_Factory implements Factory<DeepLinkUtil> {
  private final Provider<HomeActivity> mHomeActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  public DeepLinkUtil_Factory(
      Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    this.mHomeActivityProvider = mHomeActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mUserPreferencesProvider = mUserPreferencesProvider;
  }

  @Override
  public DeepLinkUtil get() {
    DeepLinkUtil instance = new DeepLinkUtil();
    // Passes the provider, not an activity, matching the Provider<HomeActivity> field type.
    DeepLinkUtil_MembersInjector.injectMHomeActivity(instance, mHomeActivityProvider);
    DeepLinkUtil_MembersInjector.injectMContext(instance, mContextProvider.get());
    DeepLinkUtil_MembersInjector.injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    DeepLinkUtil_MembersInjector.injectMUserPreferences(instance, mUserPreferencesProvider.get());
    return instance;
  }

  public static DeepLinkUtil_Factory create(
      Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    return new DeepLinkUtil_Factory(mHomeActivityProvider, mContextProvider, mLanravoPreferencesProvider, mUserPreferencesProvider);
  }

  /**
   * Returns an instance with no fields injected; it needs injection before use.
   */
  public static DeepLinkUtil newDeepLinkUtil() {
    return new DeepLinkUtil();
  }
}
