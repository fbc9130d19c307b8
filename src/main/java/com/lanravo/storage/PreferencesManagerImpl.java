/*
 * Implements the three preference managers, for user data, app settings and default
 * SharedPreferences. Each manager fills its fields through a component built from the app
 * component in inject, which must run before any other method; until then the injected field is
 * null. Most methods pass straight through to the injected preferences object. LanravoManagerImpl
 * adds game-id parsing, ETag lookups over the stored map and a per-session fresh-install check,
 * and DefaultManagerImpl writes a single SharedPreferences key.
 */
package com.lanravo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameSetting;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

public class  PreferencesManagerImpl implements PreferencesManager {

  static public class UserManagerImpl implements UserManager {
    @Inject @NonNull LanravoUserPreferences mUserPreferences;

    @VisibleForTesting UserManager.Component mUserComponent;

    /**
     * swapper is the instance bound into the component as the UserManager, while inject(this)
     * fills this object's fields; the built component is kept so tests can inspect it.
     */
    @Override public void inject(LanravoApplicationDelegate.AppComponent parent, UserManager swapper) {
      mUserComponent =
          parent.userPreferencesManagerBuilder()
              .userManager(swapper)
              .managerModule(new UserManager.ManagerModule())
              .build();
      mUserComponent.inject(this);
    }

    @Override public User getUser() {
      return mUserPreferences.getUser();
    }

    @Override public void setSeenFTUE(boolean seenFTUE) {
      mUserPreferences.setSeenFTUE(seenFTUE);
    }

  }

  static public class LanravoManagerImpl implements LanravoManager {
    @Inject @NonNull LanravoPreferences mLanravoPreferences;

    @VisibleForTesting
    LanravoManager.Component mLanravoComponent;

    // State variable for whether this was a fresh install in this session
    private boolean isFreshInstall = false;

    /**
     * Same pattern as UserManagerImpl: swapper is bound into the component, and
     * mLanravoPreferences stays null until the inject call on the next lines.
     */
    @Override public void inject(LanravoApplicationDelegate.AppComponent parent, LanravoManager swapper) {
      mLanravoComponent =
          parent.lanravoPreferencesManagerBuilder()
              .lanravoManager(swapper)
              .managerModule(new LanravoManager.ManagerModule())
              .build();

      mLanravoComponent.inject(this);
    }

    @Override public boolean isProductionEnvironment() {
      return mLanravoPreferences.isProductionEnvironment();
    }

    @Override public boolean useLocalPackager() { return mLanravoPreferences.useLocalPackager(); }

    @Override public String getLocalPackagerIp() { return mLanravoPreferences.getLocalPackagerIp(); }

    @Override public void setOnSaveAccountScreen(boolean onSaveScreen) {
      mLanravoPreferences.setOnSaveAccountScreen(onSaveScreen);
    }

    @Override public boolean isVirtualCurrencyOnly() {
      return mLanravoPreferences.isVirtualCurrencyOnly();
    }

    @Override public boolean hasSeenFTUEPlayTabTutorial() {
      return mLanravoPreferences.hasSeenFTUEPlayTabTutorial();
    }

    @Override public boolean hasSeenFTUEMatchStreamTutorial() {
      return mLanravoPreferences.hasSeenFTUEMatchStreamTutorial();
    }

    @Override
    public boolean hasDeniedPermission(String permission) {
      return mLanravoPreferences.hasDeniedPermission(permission);
    }

    @Override
    public void setHasDeniedPermission(String permission) {
      mLanravoPreferences.setHasDeniedPermission(permission);
    }

    @Override public boolean isExitAllowed() {
      return mLanravoPreferences.isExitAllowed();
    }

    /**
     * Returns -1 when the stored id is not a decimal int: "42" gives 42, "abc" gives -1, and a
     * null value also gives -1, because parseInt(null) throws NumberFormatException.
     */
    @Override public int getGameId() {
      int intGameId = -1;
      String gameId = mLanravoPreferences.getGameId();
      try {
        intGameId = Integer.parseInt(gameId);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      return intGameId;
    }

    @Override
    public boolean hasETag(String url) {
      // Checks only key presence, so a URL stored with a null value still counts as having an
      // ETag.
      return mLanravoPreferences.getETags().containsKey(url);
    }

    @Override
    public String getETag(String url) {
      // Returns null for an unknown URL; the cast throws ClassCastException if the stored value is
      // not a String.
      return (String) mLanravoPreferences.getETags().get(url);
    }

    @Override
    public void updateETag(String url, String eTag) {
      mLanravoPreferences.updateETag(url, eTag);
    }

    @Override
    public void removeETag(String url) {
      mLanravoPreferences.removeETag(url);
    }

    @Override
    public String getSetting(GameSetting setting) {
      return mLanravoPreferences.getSetting(setting);
    }

    @Override
    public String getSetting(String setting) {
      return mLanravoPreferences.getSetting(setting);
    }

    @Override public boolean isFreshInstall() {
      return isFreshInstall;
    }

    /**
     * Traced values: stored 1000 and current 2000 set the flag true, while equal times set it
     * false. Because the current time is saved right after, a second call in the same session
     * resets the flag to false. On NameNotFoundException, both the flag and the stored time are
     * left unchanged.
     */
    @Override public void updateIsFreshInstall(Context context, String packageName) {
      // check when this latest install happened. If it's the same as the one we've been previously using, we know
      // it's the same install that we had before.
      try {
        long previousFirstInstallTime = mLanravoPreferences.getFirstInstallTime();
        long currentFirstInstallTime = context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;

        // if the stored first install time is older than the current one, then we know this is a new install.
        isFreshInstall = (previousFirstInstallTime < currentFirstInstallTime);

        mLanravoPreferences.setFirstInstallTime(currentFirstInstallTime);
      } catch (PackageManager.NameNotFoundException e) {
        ContraUtils.log(getClass().getSimpleName(), "e", e, "Could not determine first install time");
      }
    }

    @NonNull @Override
    public String getEnvironmentName() {
      return mLanravoPreferences.getEnvironmentName();
    }

    @Override public String getOTAVersion() { return mLanravoPreferences.getOTAVersion(); }

    @Override public String getApplicationVersion() {
      return mLanravoPreferences.getApplicationVersion();
    }

    @Override public void updateSettings(SettingCell[] settings) {
      mLanravoPreferences.updateSettings(settings);
    }

    @NonNull @Override public Map<String, String> getSettings() {
      return mLanravoPreferences.getSettings();
    }

    @Override public String getLanravoGameUrl() {
      return mLanravoPreferences.getLanravoGameUrl();
    }

    @Nullable @Override public String getLastLocation() {
      return mLanravoPreferences.getLastLocation();
    }

    @Override public void setLastLocation(String lastLocation) {
      mLanravoPreferences.setLastLocation(lastLocation);
    }
  }

  static public class DefaultManagerImpl implements DefaultManager {
    @Inject @Named("Default")
    @NonNull
    SharedPreferences mDefaultPreferences;

    private static final String DEBUG_HTTP_HOST = "debug_http_host";

    @VisibleForTesting DefaultManager.Component mDefaultComponent;

    /**
     * Same component pattern as the other managers; mDefaultPreferences is null until this runs.
     */
    @Override public void inject(LanravoApplicationDelegate.AppComponent parent, DefaultManager swapper) {
      mDefaultComponent =
          parent.defaultPreferencesManagerBuilder()
              .defaultManager(swapper)
              .managerModule(new DefaultManager.ManagerModule())
              .build();

      mDefaultComponent.inject(this);
    }

    @Override public void setDebugHttpHost(String debugRemoteHost) {
      // apply() commits to memory at once and writes to disk asynchronously, so a failed disk
      // write is not reported.
      mDefaultPreferences
            .edit()
            .putString(DEBUG_HTTP_HOST, debugRemoteHost)
            .apply();
    }

  }
}
