/*
 * Dagger members injector that writes the four injected fields of an existing DeepLinkUtil.
 * injectMembers resolves the context and both preference providers on each call and stores the
 * HomeActivity provider unresolved. The static inject methods are also what
 * DeepLinkUtil_Factory.get() uses, so both paths set the same fields in the same order.
 */
package com.lanravo.util.deeplink;

import android.content.Context;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeepLinkUtil_MembersInjector implements MembersInjector<DeepLinkUtil> {
  private final Provider<HomeActivity> mHomeActivityProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider;

  private final Provider<PreferencesManager.UserManager> mUserPreferencesProvider;

  public DeepLinkUtil_MembersInjector(
      Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    this.mHomeActivityProvider = mHomeActivityProvider;
    this.mContextProvider = mContextProvider;
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
    this.mUserPreferencesProvider = mUserPreferencesProvider;
  }

  public static MembersInjector<DeepLinkUtil> create(
      Provider<HomeActivity> mHomeActivityProvider,
      Provider<Context> mContextProvider,
      Provider<PreferencesManager.LanravoManager> mLanravoPreferencesProvider,
      Provider<PreferencesManager.UserManager> mUserPreferencesProvider) {
    return new DeepLinkUtil_MembersInjector(mHomeActivityProvider, mContextProvider, mLanravoPreferencesProvider, mUserPreferencesProvider);
  }

  @Override
  public void injectMembers(DeepLinkUtil instance) {
    // The provider is stored so that DeepLinkUtil can fetch the activity lazily and null-check it.
    injectMHomeActivity(instance, mHomeActivityProvider);
    injectMContext(instance, mContextProvider.get());
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
    injectMUserPreferences(instance, mUserPreferencesProvider.get());
  }

  /**
   * Writes the package-private field directly, which is why this class lives in the same package.
   */
  public static void injectMHomeActivity(DeepLinkUtil instance, Provider<HomeActivity> mHomeActivity) {
    instance.mHomeActivity = mHomeActivity;
  }

  public static void injectMContext(DeepLinkUtil instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMLanravoPreferences(DeepLinkUtil instance,
      PreferencesManager.LanravoManager mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }

  public static void injectMUserPreferences(DeepLinkUtil instance, PreferencesManager.UserManager mUserPreferences) {
    instance.mUserPreferences = mUserPreferences;
  }
}
