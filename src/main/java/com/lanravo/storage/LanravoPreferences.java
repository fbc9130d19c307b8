/*
 * Persists the app's local state in one private SharedPreferences file and resolves build
 * configuration from the application's manifest meta-data, behind a process-wide singleton that
 * instance(Context) creates. Many getters layer their sources in a fixed order: manifest meta-data
 * first, then static values pushed in by Unity or Cordova hosts through the static setters, then
 * stored overrides. Those stored overrides are read only for packages whose name starts with
 * TEST_APP_PACKAGE_PREFIX. Structured values such as replay settings, grants, push messages,
 * server settings and ETags are kept as JSON strings and parsed again on every read. clearPrefs
 * and clearPrefsExceptGrantInfo wipe the file but first snapshot a fixed set of keys and write
 * them back.
 */
package com.lanravo.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Match;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRoutingService;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameSetting;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class LanravoPreferences {

    private static final String LEAK_CANARY_ENABLED = "com.lanravo.leak_canary_enabled";
    private static final String E_TAGS_MAP = "ETagsMap";
    public static final String PORTRAIT = "portrait";
    public static final String LANDSCAPE = "landscape";
    private static final String FRIEND_INVITATION = "friend_invitation";

    public static final String LANRAVO_PRODUCTION_URL = "https://ts.platform.example";
    public static final String LANRAVO_STAGING_URL = "https://staging.platform.example";
    public static final String LANRAVO_GAMES_URL = "http://games.platform.example/game/";

    public static final String LANRAVO_PRODUCTION_NAME = "Production";
    public static final String LANRAVO_SANDBOX_NAME = "Sandbox";
    public static final String LANRAVO_CUSTOM_NAME = "Custom";
    public static final String LANRAVO_STAGING_NAME = "Staging";
    public static final String LANRAVO_QA_NAME = "Development";

    public static final String LANRAVO_QA_URL = "https://qa.platform.example";

    public static final String LANRAVO_SANDBOX_URL = "https://sandbox.platform.example";

    private static final String METADATA_GAME_ID = "lanravo_game_id";
    private static final String METADATA_OTA_VERSION = "com.lanravo.ota.android.version";
    public static final String METADATA_PRODUCTION = "lanravo_production";
    private static final String METADATA_LANRAVO_ORIENTATION = "lanravo_orientation";
    private static final String METADATA_IS_UNITY = "lanravo_is_unity";
    private static final String METADATA_IS_CORDOVA = "lanravo_is_cordova";
    private static final String METADATA_DISABLE_CHECKS = "lanravo_disable_checks";
    private static final String METADATA_GAME_ACTIVITY = "lanravo_game_activity";
    private static final String METADATA_EXIT_ACTIVITY = "lanravo_exit_activity";
    private static final String METADATA_GCM_SENDER_ID = "lanravo_gcm_sender_id";
    private static final String METADATA_SERVER_URL = "lanravo_server_url";
    private static final String METADATA_ALLOW_EXIT = "lanravo_allow_exit";

    private static final String REPLAY_BETA_SETTING = "replay_beta_setting";
    private static final String REPLAY_BETA_ENABLED = "replayBetaEnabled";
    private static final String GAME_ORIENTATION = "lanravo_orientation";
    private static final String OTA_VERSION = "ota_version";
    private static final String RATE_APP_REMINDER = "rate_app_reminder";
    private static final String PUSH_TOKEN_IS_SAVED = "push_token_is_saved";

    /**
     * Values stepped through by toggleSyncAnalyticsStatus; an unset preference reads as
     * SYNC_ANALYTICS_STATUS_NONE.
     */
    public static final int SYNC_ANALYTICS_STATUS_ALL = -1;
    public static final int SYNC_ANALYTICS_STATUS_NONE = 0;
    public static final int SYNC_ANALYTICS_STATUS_CLIENT_API = 1;
    public static final int SYNC_ANALYTICS_STATUS_INTERNAL = 2;
    public static final int SYNC_ANALYTICS_STATUS_JNI_BRIDGE = 3;

    /**
     * Wrap bounds for the toggle: stepping past MAX returns to MIN, which is ALL (-1), so the
     * cycle covers five values.
     */
    private static final int SYNC_ANALYTICS_STATUS_MIN = SYNC_ANALYTICS_STATUS_ALL;
    private static final int SYNC_ANALYTICS_STATUS_MAX = SYNC_ANALYTICS_STATUS_JNI_BRIDGE;

    public static final String LAST_LOCATION = "LAST_LOCATION";

    private static final String CURRENT_USER_ID = "current_user_id";
    private static final String FIRST_INSTALL_TIME = "first_install_time";

    private static final String DEVICE_UUID = "device_uuid";
    private static final String GAME_ID = "game_id";
    public static final String SETTINGS_FILE_NAME = "lanravo";
    private static final String CURRENT_REPLAY_SETTING = "current_replay_settings";

    private static final String SERVER_URL = "server_url";
    private static final String SKIP_FTUE = "skip_ftue";
    private static final String MUSIC_API = "music_api";
    private static final String MUSIC_DEFAULT = "music_default";

    private static final String MOPUB_UNITS = "moPubAdInfo";
    private static final String MOPUB_UNITS_KEYWORDS = "MOPUB_UNITS_KEYWORDS";
    private static final String GRANT_TIMESTAMP = "grant_timestamp";
    private static final String OAUTH_GRANT = "oauth_grant";
    private static final String LAST_KNOWN_GAME_ID = "last_known_game_id";
    private static final String LAST_KNOWN_CODE_VERSION = "last_known_code_version";
    private static final String LAST_KNOWN_SERVER_URL = "last_known_server_url";
    private static final String LOCAL_PACKAGER_IP = "local_packager_ip";
    /**
     * Default host and port for the local packager when none is stored; getLocalSyncServerIp
     * derives its own default from it by swapping the port.
     */
    private static final String EMULATOR_LOCAL_HOST_8081 = "10.0.2.2:8081";
    private static final String LOCAL_SYNC_SERVER_IP = "local_sync_server_ip";
    private static final String USE_LOCAL_PACKAGER = "use_local_packager";
    private static final String USE_LOCAL_SYNC_SERVER = "use_local_sync_server";
    private static final String SETTINGS = "settings";
    private static final String HAS_DENIED_PERMISSION = "has_denied_permission";
    /**
     * Package names starting with this prefix unlock stored overrides in getServerUrl, getGameId,
     * getGamePresentationOrientation, getSkipFTUE and getMusicPreference; other packages ignore
     * those stored values.
     */
    private static final String TEST_APP_PACKAGE_PREFIX = "com.lanravo.android.shellgame.";
    private static final String PENDING_MATCH_MATCH = "pending_match_match";
    private static final String PENDING_MATCH_USER = "pending_match_user";
    private static final String PLAY_AGAIN_CURRENT_NUMBER_Z = "play_again_current_number_z";
    private static final String PLAY_AGAIN_CURRENT_NUMBER_CASH = "play_again_current_number_cash";
    private static final String IS_TUTORIAL_VIEWED = "is_tutorial_viewed";
    private static final String VIRTUAL_CURRENCY_ONLY = "virtual_currency_only";
    private static final String IS_GDPR_ENABLED = "gdpr_enabled";
    private static final String YOJIMBO_LOGGING_STATUS = "YOJIMBO_LOGGING_STATUS";
    private static final String SYNC_ANALYTICS_STATUS = "SYNC_ANALYTICS_STATUS";
    /**
     * Used as a complete preference key, not combined with any suffix.
     */
    private static final String LOGGING_STATUS_PREFIX = "com.lanravo.util.logging";
    private static final String ORIENTATION = "orientation";
    private static final String PRESENTATION_ORIENTATION = "com.lanravo.presentation.orientation";
    private static final String REQUIRE_SAVE_ACCOUNT = "needsDepositInfoSKZ";
    private static final String ON_SAVE_ACCOUNT_SCREEN = "onSaveAccountScreenSKZ";
    private static final String HAS_SHOWN_TICKETZ_TUTORIAL_SKZ = "hasShownTicketzTutorialSKZ";
    public static final String REPLAY_BETA_VALUE_SERVER_CONTROLLED = "serverControlled";
    public static final String REPLAY_BETA_VALUE_ALWAYS_ON = "alwaysOn";
    public static final String REPLAY_BETA_VALUE_ALWAYS_OFF = "alwaysOff";

    /**
     * Holds a JSON array of PushMessage objects, appended to by savePushMessage and emptied by
     * getPushMessages.
     */
    static final String PUSH_MESSAGES = "push_messages";
    private static final String LANRAVO_PREFERENCES = "LANRAVO_PREFERENCES";

    /**
     * Static values pushed in by a Unity or Cordova host through the static setters and shared by
     * all callers. They are never persisted, so they are empty or false again after a process
     * restart. Instance getters consult them only when isUnity() or isCordova() is true.
     */
    private static String mCrossplatformGameId = "";
    private static Boolean mCrossplatformGameEnvironment = false;
    private static String mCrossplatformGameOrientation = "";
    private static Object mCordovaDelegate = null;

    /**
     * Set once by instance(Context); instance() returns null until that first call.
     */
    private static LanravoPreferences sInstance = null;
    /**
     * Backing store for every persisted value, obtained with mode 0 (the private mode) under
     * SETTINGS_FILE_NAME.
     */
    private SharedPreferences prefs;

    /**
     * Application context, kept instead of the caller's context so the singleton holds no Activity
     * or other short-lived context; used for the package name, the package manager and string
     * resources.
     */
    Context context;

    /**
     * In-memory flag only, static and starting true; it is never written to preferences, so
     * clearPrefs does not touch it and a new process starts with true again.
     */
    private static Boolean shouldSuspendHomeScreenState = true;

    /**
     * Private; callers go through instance(Context).
     */
    private LanravoPreferences(Context aContext) {
        this.context = aContext.getApplicationContext();
        prefs = aContext.getSharedPreferences(SETTINGS_FILE_NAME, 0);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the push lifecycle monitor
     * is registered only at that creation, not on later calls. Later calls ignore the context
     * argument.
     */
    public static synchronized LanravoPreferences instance(final Context aContext) {
        if (sInstance == null) {
            sInstance = new LanravoPreferences(aContext);
            PushRoutingService.registerLifeCycleMonitor(aContext);
        }

        return sInstance;
    }

    /**
     * Returns the existing singleton, or null if instance(Context) has not run yet;
     * getIntClientProperty depends on this.
     */
    public static synchronized LanravoPreferences instance() {
        return sInstance;
    }

    /**
     * Stores the whole ReplaySettings as JSON, replacing any earlier value; getReplaySettings
     * parses it back.
     */
    public void updateReplaySettings(ReplaySettings replaySettings) {
        String replaySettingJson = Lanravo.GSON.toJson(replaySettings);
        prefs.edit().putString(CURRENT_REPLAY_SETTING, replaySettingJson).apply();
        ContraUtils.log(this.getClass().getSimpleName(), "d", "Replay settings updated: " + replaySettings.toString());
    }

    /**
     * Returns null when nothing has been stored.
     */
    public ReplaySettings getReplaySettings() {
        String replaySettingsJson = prefs.getString(CURRENT_REPLAY_SETTING, null);
        if (replaySettingsJson != null) {
            return Lanravo.GSON.fromJson(replaySettingsJson, ReplaySettings.class);
        }
        return null;
    }

    public void setReplayBetaEnabled(boolean enabled) {
        ContraUtils.log(this.getClass().getSimpleName(), "d", "Replay beta enabled: " + enabled);
        prefs.edit().putBoolean(REPLAY_BETA_ENABLED, enabled).apply();
    }

    /**
     * Defaults to false when never set.
     */
    public boolean replayBetaEnabled() {
        return prefs.getBoolean(REPLAY_BETA_ENABLED, false);
    }

    public void setReplayRecordingSetting(String setting) {
        prefs.edit().putString(REPLAY_BETA_SETTING, setting).apply();
    }

    /**
     * Returns the stored replay recording setting, or REPLAY_BETA_VALUE_SERVER_CONTROLLED if none is stored.
     */
    public String getReplayRecordingSetting() {
        String replaySettingsJson = prefs.getString(REPLAY_BETA_SETTING, null);
        return replaySettingsJson != null ? replaySettingsJson : REPLAY_BETA_VALUE_SERVER_CONTROLLED;
    }

    /**
     * Creates the identifier lazily on the first call and persists it, so later calls return the
     * same value. The key is not among those clearPrefs restores, so a new UUID is generated after
     * a clear.
     */
    public String getDeviceUUID() {
        if (prefs.contains(DEVICE_UUID)) {
            return prefs.getString(DEVICE_UUID, "");
        } else {
            UUID uuid = UUID.randomUUID();
            prefs.edit().putString(DEVICE_UUID, uuid.toString()).apply();
            return uuid.toString();
        }
    }

    public void setSeenTicketz(boolean aSeen) {
        prefs.edit().putBoolean(HAS_SHOWN_TICKETZ_TUTORIAL_SKZ, aSeen).apply();
    }

    /**
     * Null until setCurrentUserId has stored a value; not preserved by clearPrefs.
     */
    public String getCurrentUserId() {
        return prefs.getString(CURRENT_USER_ID, null);
    }

    public void setCurrentUserId(final String aId) {
        prefs.edit().putString(CURRENT_USER_ID, aId).apply();
    }

    public void setFirstInstallTime(long aTime) {
        prefs.edit().putLong(FIRST_INSTALL_TIME, aTime).apply();
    }

    /**
     * Returns 0 when no time has been stored; clearPrefs keeps this value.
     */
    public long getFirstInstallTime() {
        return prefs.getLong(FIRST_INSTALL_TIME, 0);
    }

    /**
     * Both halves must be present: if either key is missing, or either JSON string parses to null,
     * the method returns null rather than a partial pair.
     */
    public Pair<User, Match> getPendingMatch() {
        String user = prefs.getString(PENDING_MATCH_USER, null);
        String match = prefs.getString(PENDING_MATCH_MATCH, null);

        if (user == null || match == null) {
            ContraUtils.log(LANRAVO_PREFERENCES, "d", "getPendingMatch: stored match does exist or does not match specified format");
            return null;
        }

        final Gson gson = new Gson();
        User u = gson.fromJson(user, User.class);
        Match m = gson.fromJson(match, Match.class);

        if (u == null || m == null) {
            ContraUtils.log(LANRAVO_PREFERENCES, "d", "getPendingMatch: Parsed object does not match specified format");
            return null;
        }

        return new Pair<User, Match>(u, m);
    }

    /**
     * Passing null for either argument clears both keys, since SharedPreferences treats a null
     * string as a removal. Otherwise each object is written as JSON in its own edit.
     */
    public void setPendingMatch(User aUser, Match aMatch) {
        if (aUser == null || aMatch == null) {
            prefs.edit().putString(PENDING_MATCH_USER, null).apply();
            prefs.edit().putString(PENDING_MATCH_MATCH, null).apply();
            return;
        }

        final Gson gson = new Gson();
        String user = gson.toJson(aUser, User.class);
        prefs.edit().putString(PENDING_MATCH_USER, user).apply();

        String match = gson.toJson(aMatch, Match.class);
        prefs.edit().putString(PENDING_MATCH_MATCH, match).apply();
    }

    public void setRateAppReminder(boolean aReminder) {
        prefs.edit().putBoolean(RATE_APP_REMINDER, aReminder).apply();
    }

    /**
     * Defaults to true, so the reminder stays on until it is explicitly turned off.
     */
    public boolean hasRateAppReminder() {
        return prefs.getBoolean(RATE_APP_REMINDER, true);
    }

    /**
     * getServerUrl reads the stored value back only for test packages.
     */
    public void setServerUrl(final String aServerUrl) {
        prefs.edit().putString(SERVER_URL, aServerUrl).apply();
    }

    /**
     * Resolution order: the manifest server URL wins if it is non-empty. Otherwise, Unity or
     * Cordova builds with no lanravo_production metadata use the cross-platform environment flag.
     * All other builds parse lanravo_production, where a value of "false" or a missing value means
     * sandbox. Test packages can then override any of these with the stored SERVER_URL.
     */
    public String getServerUrl() {
        // Step one: a non-empty lanravo_server_url entry in the manifest is used as is.
        String db = getMetadata(METADATA_SERVER_URL);

        if (db == null || db.length() == 0) {
            boolean shouldUseProduction = false;

            // The mere presence of lanravo_production, whatever its value, sends Unity and Cordova
            // builds to the manifest branch below.
            if (getMetadata(LanravoPreferences.METADATA_PRODUCTION) != null) {
                shouldUseProduction = true;
            }

            // Example: a Unity build with no lanravo_production entry gets LANRAVO_PRODUCTION_URL
            // after setCrossplatformGameEnvironment("true"); with "false" or no call at all it
            // gets LANRAVO_SANDBOX_URL.
            if ((isUnity() || isCordova()) && !shouldUseProduction) {
                db = mCrossplatformGameEnvironment ? LANRAVO_PRODUCTION_URL : LANRAVO_SANDBOX_URL;
            } else {
                // Boolean.parseBoolean is true only for "true" in any case, so "TRUE" picks
                // production, while "yes", "1" or a missing entry picks sandbox.
                db = Boolean.parseBoolean(getMetadata(METADATA_PRODUCTION)) ? LANRAVO_PRODUCTION_URL : LANRAVO_SANDBOX_URL;
            }
        }

        // For test packages a stored SERVER_URL replaces whatever was resolved above, including a
        // manifest URL; without a stored value the resolved URL is kept.
        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            db = prefs.getString(SERVER_URL, db);
        }

        return db;
    }

    /**
     * Cross-platform builds report the static environment flag as "true" or "false"; other builds
     * return the raw manifest text, or null when the entry is missing.
     */
    public String getProductionValue() {
        String value;
        if (isUnity() || isCordova()) {
            value = String.valueOf(mCrossplatformGameEnvironment);
        }
        else {
            value = getMetadata(METADATA_PRODUCTION);
        }
        return value;
    }

    /**
     * Only the exact production URL, compared ignoring case, is rewritten: the scheme is kept and
     * "payment." is put in front of the host, so any port or path is dropped. Every other URL,
     * sandbox and custom ones included, is returned unchanged.
     */
    public String getLanravoPaymentUrl() {
        String url = getServerUrl();

        if (LANRAVO_PRODUCTION_URL.equalsIgnoreCase(url)) {
            URI aUri = null;
            try {
                aUri = new URI(url);
                return aUri.getScheme() + "://" + "payment." + aUri.getHost();
            } catch (URISyntaxException e) {
                ContraUtils.log(this.getClass().getSimpleName(), "e", e, "Could not parse " + aUri);
            }
        }

        return url;
    }

    /**
     * Unlike the payment URL, matching here is case-sensitive. Production gets the game id as a
     * subdomain of its host, staging and QA get the game id plus ".ts." in front of the host, and
     * all other URLs are returned as is. Example: game id "42" on staging gives the scheme,
     * "://42.ts." and then the staging host.
     */
    public String getLanravoGameUrl() {
        String url = getServerUrl();
        URI aUri = null;

        if (url.equals(LANRAVO_PRODUCTION_URL)) {
            try {
                aUri = new URI(url);
                return aUri.getScheme() + "://" + getGameId() + "." + aUri.getHost();
            } catch (URISyntaxException e) {
                ContraUtils.log(this.getClass().getSimpleName(), "e", e, "Could not parse " + url);
            }
        }
        else if (url.equals(LANRAVO_STAGING_URL) || url.equals(LANRAVO_QA_URL)) {
            try {
                aUri = new URI(url);
                return aUri.getScheme() + "://" + getGameId() + ".ts." + aUri.getHost();
            } catch (URISyntaxException e) {
                ContraUtils.log(this.getClass().getSimpleName(), "e", e, "Could not parse " + url);
            }
        }
        return url;
    }

    /**
     * Classifies the resolved server URL by host substring, checking production, sandbox, staging
     * and QA in that order and returning the first match. Because contains is used, a subdomain of
     * one of those hosts maps to the same name. A URL that fails to parse or matches none of them
     * yields LANRAVO_CUSTOM_NAME, which isCustomEnvironment relies on.
     */
    @NonNull
    public String getEnvironmentName() {
        try {
            String host = new URL(getServerUrl()).getHost().toLowerCase();

            if (host.contains(new URL(LANRAVO_PRODUCTION_URL).getHost().toLowerCase()))
                return LANRAVO_PRODUCTION_NAME;
            else if (host.contains(new URL(LANRAVO_SANDBOX_URL).getHost().toLowerCase()))
                return LANRAVO_SANDBOX_NAME;
            else if (host.contains(new URL(LANRAVO_STAGING_URL).getHost().toLowerCase()))
                return LANRAVO_STAGING_NAME;
            else if(host.contains(new URL(LANRAVO_QA_URL).getHost().toLowerCase()))
                return LANRAVO_QA_NAME;
        } catch (MalformedURLException e) {
            ContraUtils.log(this.getClass().getSimpleName(), "e", e, "Could not determine environment name");
        }

        return LANRAVO_CUSTOM_NAME;
    }

    /**
     * Returns the versionName of this package, or an empty string when the package manager cannot
     * find it.
     */
    public String getApplicationVersion() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Gives only the language code of the default locale, without country or variant.
     */
    public String getAcceptLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * getGameId reads this back only for test packages, and clearPrefs rewrites it with the
     * resolved game id.
     */
    public void setGameId(final String aGameId) {
        prefs.edit().putString(GAME_ID, aGameId).apply();
    }

    /**
     * The cross-platform id is used only when the manifest has no game id and the value from
     * setCrossplatformGameId is non-empty. Otherwise the manifest value stands, replaced for test
     * packages by a stored GAME_ID if one exists. Returns null when no source has a value.
     */
    public String getGameId() {
        String gameId = getMetadata(METADATA_GAME_ID);

        if ((isUnity() || isCordova()) && mCrossplatformGameId.length() > 0 && (gameId == null || gameId.length() == 0)) {
            return mCrossplatformGameId;
        }

        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            gameId = prefs.getString(GAME_ID, gameId);
        }

        return gameId;
    }

    /**
     * Differs from getGameId: a non-empty cross-platform id wins even when the manifest has its
     * own id, and stored overrides are never consulted.
     */
    public String getManifestGameId() {
        if ((isUnity() || isCordova()) && mCrossplatformGameId.length() > 0) {
            return mCrossplatformGameId;
        }

        return getMetadata(METADATA_GAME_ID);
    }

    /**
     * Keys are built by appending the permission name to HAS_DENIED_PERMISSION, giving one flag
     * per permission. Only true is ever written here, and clearPrefs does not keep these keys.
     */
    public void setHasDeniedPermission(String aPermission) {
        prefs.edit().putBoolean(HAS_DENIED_PERMISSION + aPermission, true).apply();
    }

    public boolean hasDeniedPermission(String aPermission) {
        return prefs.getBoolean(HAS_DENIED_PERMISSION + aPermission, false);
    }

    /**
     * Not validated; an empty string makes getGameId and getManifestGameId fall back to the
     * manifest.
     */
    public static void setCrossplatformGameId(String gameId) { mCrossplatformGameId = gameId; }

    /**
     * Anything other than "true" in any case, including null, sets the flag to false.
     */
    public static void setCrossplatformGameEnvironment(String productionValue) { mCrossplatformGameEnvironment = Boolean.parseBoolean(productionValue); }

    /**
     * Only the exact lowercase constants are accepted; any other text, such as "Landscape", is
     * logged and leaves the previous value in place.
     */
    public static void setCrossplatformGameOrientation(String orientation) {
        if (orientation.equals(LanravoPreferences.LANDSCAPE) || orientation.equals(LanravoPreferences.PORTRAIT)) {
            mCrossplatformGameOrientation = orientation;
        }
        else {
            ContraUtils.log("LanravoPreferences", "d",
                    "Incorrect value sent to setCrossplatformGameOrientation. " +
                            "Expected \"landscape\" or \"portrait\". Got: " + orientation);
        }
    }

    /**
     * Stored without checks; getCordovaDelegateClass hands it out only when the manifest marks the
     * build as Cordova.
     */
    public static void setCordovaDelegate(Object delegateClass) { mCordovaDelegate = delegateClass; }

    public Object getCordovaDelegateClass() {
        if (isCordova()) {
            return mCordovaDelegate;
        }

        return null;
    }

    /**
     * Flips the stored flag; an unset flag reads as false, so the first toggle turns logging on.
     */
    public void toggleLoggingStatus() {
        Boolean oldState = prefs.getBoolean(LOGGING_STATUS_PREFIX, false);
        prefs.edit().putBoolean(LOGGING_STATUS_PREFIX, !oldState).apply();
    }

    /**
     * Same flip as toggleLoggingStatus, under its own key.
     */
    public void toggleYojimboLoggingStatus() {
        Boolean oldState = prefs.getBoolean(YOJIMBO_LOGGING_STATUS, false);
        prefs.edit().putBoolean(YOJIMBO_LOGGING_STATUS, !oldState).apply();
    }

    /**
     * Steps the status forward by one and wraps from SYNC_ANALYTICS_STATUS_MAX to
     * SYNC_ANALYTICS_STATUS_MIN. Starting from unset (NONE, 0), repeated calls give 1, 2, 3, -1,
     * 0. A stored value outside the range, such as 7, is not clamped and becomes 8.
     */
    public void toggleSyncAnalyticsStatus() {
        int oldState = prefs.getInt(SYNC_ANALYTICS_STATUS, SYNC_ANALYTICS_STATUS_NONE);
        int newState;

        if (oldState == SYNC_ANALYTICS_STATUS_MAX) {
            newState = SYNC_ANALYTICS_STATUS_MIN;
        } else {
            newState = oldState + 1;
        }

        prefs.edit().putInt(SYNC_ANALYTICS_STATUS, newState).apply();
    }

    public Boolean getLoggingStatus() {
        return prefs.getBoolean(LOGGING_STATUS_PREFIX, false);
    }

    public Boolean getYojimboLoggingStatus() {
        return prefs.getBoolean(YOJIMBO_LOGGING_STATUS, false);
    }

    public int getSyncAnalyticsStatus() {
        return prefs.getInt(SYNC_ANALYTICS_STATUS, SYNC_ANALYTICS_STATUS_NONE);
    }

    /**
     * A stored OTA_VERSION wins unless it is null or empty, in which case the manifest value is
     * returned.
     */
    public String getOTAVersion() {
        String overrideOtaVersion = prefs.getString(OTA_VERSION, null);

        if (overrideOtaVersion == null || "".equals(overrideOtaVersion)) {
            overrideOtaVersion = getMetadata(METADATA_OTA_VERSION);
        }

        return overrideOtaVersion;
    }

    /**
     * Always the manifest value, ignoring any stored override.
     */
    public String getManifestOTAVersion() {
        return getMetadata(METADATA_OTA_VERSION);
    }

    /**
     * A missing entry defaults to "false"; only a value of "true", in any case, allows exit.
     */
    public Boolean isExitAllowed() {
        return Boolean.parseBoolean(getMetadata(METADATA_ALLOW_EXIT, "false"));
    }

    /**
     * Method for retrieving if Leak Canary is enabled. Returns
     * either what's in Settings, or false by default
     * @return boolean indicating whether or not Lanravo will log memory leaks
     */
    public Boolean isLeakCanaryEnabled() {
        return prefs.getBoolean(LEAK_CANARY_ENABLED, false);
    }

    /**
     * @param enabled boolean indicating whether or not LeakCanary should be enabled or not
     */
    public void setLeakCanaryEnabled(Boolean enabled) {
        prefs.edit().putBoolean(LEAK_CANARY_ENABLED, enabled).apply();
    }

    /**
     * A missing entry parses as false, so only builds that declare lanravo_is_unity as true count
     * as Unity.
     */
    public Boolean isUnity() {
        return Boolean.parseBoolean(getMetadata(METADATA_IS_UNITY));
    }

    /**
     * Test packages defer entirely to getGamePresentationOrientation. Cross-platform builds use a
     * non-empty orientation from setCrossplatformGameOrientation. All others use the manifest
     * value, or PORTRAIT when it is absent.
     */
    public String getLanravoOrientation() {
        String orientation;

        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            orientation = getGamePresentationOrientation();
        } else if ((isUnity() || isCordova()) && !TextUtils.isEmpty(mCrossplatformGameOrientation)) {
            orientation = mCrossplatformGameOrientation;
        } else {
            orientation = getMetadata(METADATA_LANRAVO_ORIENTATION, PORTRAIT);
        }

        return orientation;
    }

    public Boolean isCordova() {
        return Boolean.parseBoolean(getMetadata(METADATA_IS_CORDOVA, "false"));
    }

    /**
     * A missing entry reads as false.
     */
    public Boolean checksDisabled() {
        return Boolean.parseBoolean(getMetadata(METADATA_DISABLE_CHECKS));
    }

    /**
     * Returns the raw manifest text, or null if absent; getGameActivityPackageName supplies the
     * package to pair with it.
     */
    public String getGameActivityClassName() {
        return getMetadata(METADATA_GAME_ACTIVITY);
    }

    public String getGameActivityPackageName() {
        return context.getPackageName();
    }

    public String getExitActivityClassName() {
        return getMetadata(METADATA_EXIT_ACTIVITY);
    }

    /**
     * Unlike the other metadata reads, this entry holds a string resource id, which
     * getReferencedMetadata resolves to its text.
     */
    public String getSenderId() {
        return getReferencedMetadata(METADATA_GCM_SENDER_ID);
    }

    public void setOrientation(String aOrientation) {
    }

    public String getOrientation() {
        return "portrait";
    }

    /**
     * Stored under ORIENTATION, which getGamePresentationOrientation reads only for test packages
     * and which clearPrefs preserves.
     */
    public void setGamePresentationOrientation(String aOrientation) {
        prefs.edit().putString(ORIENTATION, aOrientation).apply();
    }

    /**
     * Case-insensitive comparison, so "LANDSCAPE" or "Landscape" count as landscape.
     */
    public boolean hasLandscapeGamePresentationOrientation() {
        return this.getGamePresentationOrientation().compareToIgnoreCase(LANDSCAPE) == 0;
    }

    /**
     * The stored value is used only when it exists and the package is a test package. Otherwise a
     * non-empty cross-platform orientation is used, then the manifest entry, then PORTRAIT.
     */
    public String getGamePresentationOrientation() {
        String orientation;
        if (prefs.contains(ORIENTATION) && context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            orientation = prefs.getString(ORIENTATION, PORTRAIT);

            ContraUtils.log(this.getClass().getSimpleName(), "d", "Get game presentation exists in prefs: " + orientation);
        } else if ((isUnity() || isCordova()) && !TextUtils.isEmpty(mCrossplatformGameOrientation)) {
            orientation = mCrossplatformGameOrientation;
        } else {
            orientation = getMetadata(METADATA_LANRAVO_ORIENTATION, PORTRAIT);

            ContraUtils.log(this.getClass().getSimpleName(), "d", "Get game presentation not in prefs: " + orientation);
        }

        return orientation;
    }

    /**
     * Null removes the key, so the getter falls back to PORTRAIT; clearPrefs refills the key from
     * the device's current orientation.
     */
    public void setCurrentPresentationOrientation(String aOrientation) {
        if (aOrientation == null) {
            prefs.edit().remove(PRESENTATION_ORIENTATION).apply();
        } else {
            prefs.edit().putString(PRESENTATION_ORIENTATION, aOrientation).apply();
        }
    }

    public String getCurrentPresentationOrientation() {
        return prefs.getString(PRESENTATION_ORIENTATION, PORTRAIT);
    }

    /**
     * Reads one entry from the manifest meta-data bundle and converts it with String.valueOf, so
     * integer, float and boolean entries come back as text, for example "true". Returns null when
     * the bundle or the entry is missing or the package lookup fails. Every call asks the package
     * manager again; nothing is cached.
     */
    private String getMetadata(final String aName) {
        String metaData = null;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai.metaData) {
                Object data = ai.metaData.get(aName);
                if (null != data) {
                    metaData = String.valueOf(ai.metaData.get(aName));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ContraUtils.log(this.getClass().getSimpleName(), "e", e, "Could not get metadata with name " + aName);
        }
        return metaData;
    }

    /**
     * Substitutes defaultValue only for a missing entry; an entry that is present but empty is
     * returned as the empty string.
     */
    private String getMetadata(@NonNull final String aName, @NonNull final String defaultValue) {
        String result = getMetadata(aName);
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Treats the entry as a string resource id and returns the resolved text. Any exception,
     * including a lookup of a missing or non-resource value, is logged and turns into null, as
     * does a manifest without meta-data.
     */
    private String getReferencedMetadata(final String aName) {
        {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != ai.metaData) {
                    return context.getString(ai.metaData.getInt(aName));
                }
            } catch (Exception e) {
                ContraUtils.log(this.getClass().getSimpleName(), "e", e, "Could not get metadata with name " + aName);
            }
            return null;
        }
    }

    /**
     * Read-modify-write of the stored JSON array: an absent key parses as an empty array, and each
     * call copies it into an array one longer with the new message last, preserving arrival order.
     */
    public void savePushMessage(PushMessage aPush) {
        // pull out the stored message array
        String json = prefs.getString(PUSH_MESSAGES, "[]");
        PushMessage[] messages = Lanravo.GSON.fromJson(json, PushMessage[].class);
        // crate a new array and populate it
        PushMessage[] newMessages = new PushMessage[messages.length + 1];
        System.arraycopy(messages, 0, newMessages, 0, messages.length);
        newMessages[messages.length] = aPush;
        //save it out
        prefs.edit().putString(PUSH_MESSAGES, Lanravo.GSON.toJson(newMessages)).apply();
    }

    /**
     * Returns every saved message and removes the key, so each message is handed out by only one
     * call; an immediate second call gets an empty array.
     */
    public PushMessage[] getPushMessages() {
        String json = prefs.getString(PUSH_MESSAGES, "[]");
        PushMessage[] messages = Lanravo.GSON.fromJson(json, PushMessage[].class);

        // clear them out
        prefs.edit().remove(PUSH_MESSAGES).apply();
        return messages;
    }

    /**
     * Replaces any earlier invitation; getFriendInvitation returns null until one is saved, and
     * clearPrefs does not restore the key.
     */
    public void saveFriendInvitation(FriendInvitation friendInvitation) {
        prefs.edit()
                .putString(FRIEND_INVITATION, Lanravo.GSON.toJson(friendInvitation))
                .apply();
        prefs.edit().apply();
    }

    public FriendInvitation getFriendInvitation() {
        String json = prefs.getString(FRIEND_INVITATION, null);
        if (json != null) {
            return Lanravo.GSON.fromJson(json, FriendInvitation.class);
        }
        return null;
    }

    /**
     * Null is ignored, leaving the stored state as it was.
     */
    public void setPushEnabled(Boolean aState) {
        if (aState != null) {
            prefs.edit().putBoolean(PUSH_TOKEN_IS_SAVED, aState).apply();
        }
    }

    /**
     * Defaults to true when nothing has been stored.
     */
    public Boolean isPushEnabled() {
        return prefs.getBoolean(PUSH_TOKEN_IS_SAVED, true);
    }

    /**
     * Snapshots the values to keep, clears the whole file, then writes the snapshot back. Values
     * are captured through the getters, so resolved results from getServerUrl and getGameId,
     * manifest and cross-platform fallbacks included, become stored values. Any key not listed is
     * lost, such as the device UUID, user id, grant, ETags or push messages.
     */
    public void clearPrefs() {
        Map<String, String> settings = getSettings();
        String serverUrl = getServerUrl();
        String localPackagerIp = getLocalPackagerIp();
        String localSyncServerUrl = getLocalSyncServerIp();
        boolean useLocalPackager = useLocalPackager();
        boolean useLocalSyncServer = useLocalSyncServer();
        String gameId = getGameId();
        boolean virtualCurrencyOnly = isVirtualCurrencyOnly();
        // The presentation orientation is taken from the device's current orientation, not from
        // the previously stored value.
        String currentOrientation = LanravoApplicationDelegate.getDeviceUtils().getOrientation();
        String gameOrientation = prefs.getString(ORIENTATION, PORTRAIT);
        boolean hasSeenStoreTutorial = prefs.getBoolean("hasSeenStoreTutorialSKZ", false);
        boolean hasSeenFTUEVideoOrSlide = prefs.getBoolean("seen_FTUE_VIDEO_OR_SLIDE", false);
        long firstInstallTime = prefs.getLong(FIRST_INSTALL_TIME, 0);

        // apply updates the in-memory map at once, so the following edit starts from the cleared
        // state and both writes reach disk in this order.
        prefs.edit().clear().apply();

        // All kept values go into one editor, so they are applied together.
        prefs.edit()
                .putString(SETTINGS, new Gson().toJson(settings))
                .putString(SERVER_URL, serverUrl)
                .putString(LOCAL_PACKAGER_IP, localPackagerIp)
                .putString(LOCAL_SYNC_SERVER_IP, localSyncServerUrl)
                .putBoolean(USE_LOCAL_PACKAGER, useLocalPackager)
                .putBoolean(USE_LOCAL_SYNC_SERVER, useLocalSyncServer)
                .putString(GAME_ID, gameId)
                .putBoolean(VIRTUAL_CURRENCY_ONLY, virtualCurrencyOnly)
                .putString(PRESENTATION_ORIENTATION, currentOrientation)
                .putString(ORIENTATION, gameOrientation)
                .putBoolean("hasSeenStoreTutorialSKZ", hasSeenStoreTutorial)
                .putBoolean("seen_FTUE_VIDEO_OR_SLIDE", hasSeenFTUEVideoOrSlide)
                .putLong(FIRST_INSTALL_TIME, firstInstallTime)
                .apply();
    }

    /**
     * These three compare against getEnvironmentName, so each call resolves the server URL and
     * reads the manifest again.
     */
    public boolean isProductionEnvironment() {
        return getEnvironmentName().equals(LANRAVO_PRODUCTION_NAME);
    }

    public boolean isSandboxEnvironment() {
        return getEnvironmentName().equals(LANRAVO_SANDBOX_NAME);
    }

    public boolean isCustomEnvironment() {
        return getEnvironmentName().equals(LANRAVO_CUSTOM_NAME);
    }

    /**
     * Replaces the whole settings map rather than merging into it; if two cells share a key, the
     * later one wins.
     */
    public void updateSettings(SettingCell[] settingCells) {
        Map<String, String> settingsMap = new HashMap<>();
        for (SettingCell cell : settingCells) {
            settingsMap.put(cell.getKey(), cell.getValue());
        }
        prefs.edit().putString(SETTINGS, new Gson().toJson(settingsMap)).apply();
    }

    /**
     * An absent key parses as an empty map. These server settings are separate from the top-level
     * keys read by getSetting(String).
     */
    public Map<String, String> getSettings() {
        String settings = prefs.getString(SETTINGS, "{}");
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        return new Gson().fromJson(settings, type);
    }

    /**
     * Static lookup through instance(), so instance(Context) must have run first. Returns -1 when
     * the property is absent or not an integer: "12" gives 12, while "12a" prints a stack trace
     * and gives -1.
     */
    public static int getIntClientProperty(String propertyName) {
        int result = -1;
        try {
            LanravoPreferences prefs = instance();
            String value = prefs.getSettings().get(propertyName);
            if (value != null) {
                result = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks inside the server settings map and falls back to the GameSetting's own default when
     * the key is absent.
     */
    public String getSetting(GameSetting key) {
        String value = getSettings().get(key.getKey());
        if (value == null) {
            value = key.getDefaultValue();
        }
        return value;
    }

    /**
     * Unlike the GameSetting overload, this reads a top-level preference key written by setSetting
     * and returns an empty string when it is absent.
     */
    public String getSetting(String key) {
        return prefs.getString(key, "");
    }

    /**
     * When never set, defaults to the result of AppUtils.isEmulator().
     */
    public boolean useLocalPackager() {
        boolean useLocalPackager = AppUtils.isEmulator();
        return prefs.getBoolean(USE_LOCAL_PACKAGER, useLocalPackager);
    }

    public void setUseLocalPackager(boolean useLocalPackager) {
        prefs.edit().putBoolean(USE_LOCAL_PACKAGER, useLocalPackager).apply();
    }

    public String getLocalPackagerIp() {
        return prefs.getString(LOCAL_PACKAGER_IP, EMULATOR_LOCAL_HOST_8081);
    }

    public void setLocalPackagerIp(String ip) {
        prefs.edit().putString(LOCAL_PACKAGER_IP, ip).apply();
    }

    public boolean useLocalSyncServer() {
        return prefs.getBoolean(USE_LOCAL_SYNC_SERVER, false);
    }

    public void setUseLocalSyncServer(boolean useLocalSyncServer) {
        prefs.edit().putBoolean(USE_LOCAL_SYNC_SERVER, useLocalSyncServer).apply();
    }

    /**
     * The default is EMULATOR_LOCAL_HOST_8081 with its ":8081" suffix replaced by ":10120".
     */
    public String getLocalSyncServerIp() {
        return prefs.getString(LOCAL_SYNC_SERVER_IP, EMULATOR_LOCAL_HOST_8081.replace(":8081", ":10120"));
    }

    public void setLocalSyncServerIp(String ip) {
        prefs.edit().putString(LOCAL_SYNC_SERVER_IP, ip).apply();
    }

    public void setLastKnownServerUrl(String lastKnownServerUrl) {
        prefs.edit().putString(LAST_KNOWN_SERVER_URL, lastKnownServerUrl).apply();
    }

    public String getLastKnownServerUrl() {
        return prefs.getString(LAST_KNOWN_SERVER_URL, null);
    }

    public void setLastKnownGameId(String lastKnownGameId) {
        prefs.edit().putString(LAST_KNOWN_GAME_ID, lastKnownGameId).apply();
    }

    public String getLastKnownGameId() {
        return prefs.getString(LAST_KNOWN_GAME_ID, null);
    }

    /**
     * Paired with setLastKnownVersionCode, which writes the same LAST_KNOWN_CODE_VERSION key.
     */
    public String getLastKnownCodeVersion() {
        return prefs.getString(LAST_KNOWN_CODE_VERSION, null);
    }

    public void setLastKnownVersionCode(String lastKnownVersionCode) { prefs.edit().putString(LAST_KNOWN_CODE_VERSION, lastKnownVersionCode).apply();}

    /**
     * Increments the counter for the chosen game type; Z and cash games keep separate counts that
     * start at 0.
     */
    public void addPlayAgain(boolean isZGame) {
        setPlayAgainNumber(isZGame, getPlayAgainNumber(isZGame) + 1);
    }

    private void setPlayAgainNumber(boolean isZGame, int playAgainNumber) {
        prefs.edit()
                .putInt(getCurrentPlayAgainKey(isZGame), playAgainNumber)
                .apply();
    }

    private String getCurrentPlayAgainKey(boolean isZGame) {
        return  isZGame ? PLAY_AGAIN_CURRENT_NUMBER_Z : PLAY_AGAIN_CURRENT_NUMBER_CASH;
    }

    /**
     * Zeroes both counters, each in its own edit.
     */
    public void resetPlayAgain() {
        setPlayAgainNumber(true, 0);
        setPlayAgainNumber(false, 0);
    }

    public int getPlayAgainNumber(boolean isZGame) {
        return prefs.getInt(getCurrentPlayAgainKey(isZGame), 0);
    }

    /**
     * Parses the limit from the server settings or the GameSetting default; a non-numeric value
     * throws NumberFormatException to the caller.
     */
    public int getMaxPlayAgainNumber(boolean isZGame) {
        return Integer.valueOf(getSetting(isZGame ? GameSetting.VERSUS_MAX_PLAY_AGAIN_Z :
                GameSetting.VERSUS_MAX_PLAY_AGAIN_CASH));
    }

    /**
     * Returns 0 when no grant has been stored or after clearGrant.
     */
    public long getGrantTime() {
        return prefs.getLong(GRANT_TIMESTAMP, 0);
    }

    /**
     * Removes the grant and its timestamp in one edit so they disappear together.
     */
    public void clearGrant() {
        prefs.edit().remove(OAUTH_GRANT).remove(GRANT_TIMESTAMP).apply();
    }

    /**
     * Writes the grant JSON and its time in one edit, keeping the pair consistent.
     */
    public void updateGrant(OAuthApi.Grant aGrant, long aGrantTime) {
        String grantJson = Lanravo.GSON.toJson(aGrant);
        prefs.edit().putString(OAUTH_GRANT, grantJson).putLong(GRANT_TIMESTAMP, aGrantTime).apply();
    }

    /**
     * Stores the JSON as given; getMopubAdUnits later parses it as a map.
     */
    public void setMopubAdUnits(String aMap) {
        prefs.edit().putString(MOPUB_UNITS, aMap).apply();
    }

    /**
     * An absent key parses as an empty map before it is handed to MoPubAdUnits.createFromMap.
     */
    public MoPubAdUnits[] getMopubAdUnits() {
        String stuff = prefs.getString(MOPUB_UNITS, "{}");
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Map<String, Object> resultMap = gson.fromJson(stuff, type);
        MoPubAdUnits[] units = MoPubAdUnits.createFromMap(resultMap);

        return units;
    }

    /**
     * Keywords come from the first unit only. Units are keyed by location, so a later unit with
     * the same location replaces an earlier one in the stored map.
     */
    public void updateMopubAdUnits(MoPubAdUnits[] aUpdatedAdUnits) {
        setMopubAdUnitsKeywords(aUpdatedAdUnits);

        HashMap<String, HashMap> mopubMap = new HashMap<>();
        for (MoPubAdUnits unit : aUpdatedAdUnits) {
            mopubMap.put(unit.getLocation(), unit.getValue());
        }
        Gson gson = new Gson();

        prefs.edit().putString(MOPUB_UNITS, gson.toJson(mopubMap)).apply();
    }

    /**
     * A null or empty array, or one with a null first element, stores null, which
     * SharedPreferences treats as removing the key.
     */
    private void setMopubAdUnitsKeywords(MoPubAdUnits[] aUpdatedAdUnits) {
        String keywords = null;
        if (aUpdatedAdUnits != null && aUpdatedAdUnits.length > 0 && aUpdatedAdUnits[0] != null) {
            keywords = aUpdatedAdUnits[0].getKeywords();
        }

        prefs.edit().putString(MOPUB_UNITS_KEYWORDS, keywords).apply();
    }

    /**
     * When the key is absent, the text "null" is returned, not a null reference.
     */
    public String getMopubAdUnitsKeywords() {
        return prefs.getString(MOPUB_UNITS_KEYWORDS, "null");
    }

    /**
     * Returns null when no grant is stored.
     */
    public OAuthApi.Grant getGrant() {
        String grantJson = prefs.getString(OAUTH_GRANT, null);
        if (grantJson != null) {
            return Lanravo.GSON.fromJson(grantJson, OAuthApi.Grant.class);
        }
        return null;
    }

    /**
     * Synchronized on the singleton. The grant and timestamp are read before clearPrefs drops
     * them, then written back with commit, which writes to disk before returning. With no stored
     * grant, an empty string and a timestamp of 0 are written.
     */
    @SuppressLint("CommitPrefEdits")
    public synchronized void clearPrefsExceptGrantInfo() {
        String storedGrant = prefs.getString(OAUTH_GRANT, "");
        long grantTimeStamp = prefs.getLong(GRANT_TIMESTAMP, 0);
        this.clearPrefs();
        prefs.edit()
                .putString(OAUTH_GRANT, storedGrant)
                .putLong(GRANT_TIMESTAMP, grantTimeStamp)
                .commit();
    }

    /**
     * Writes a top-level key synchronously with commit, not into the settings map that
     * getSetting(GameSetting) reads.
     */
    @SuppressLint("CommitPrefEdits")
    public void setSetting(String key, String value) {
        prefs.edit()
                .putString(key, value)
                .commit();
    }

    public boolean isGameTutorialViewed() {
        return prefs.getBoolean(IS_TUTORIAL_VIEWED, false);
    }

    /**
     * Per-tournament key formed by appending the id to IS_TUTORIAL_VIEWED; isGameTutorialViewed
     * uses the bare key.
     */
    public boolean isTournamentTutorialViewed(String tourneyId) {
        return prefs.getBoolean(IS_TUTORIAL_VIEWED + tourneyId, false);
    }

    public void setTournamentTutorialViewed(String tourneyId, boolean tutorialViewed) {
        prefs.edit().putBoolean(IS_TUTORIAL_VIEWED + tourneyId, tutorialViewed).apply();
    }

    public void setGameTutorialViewed(boolean tutorialViewed) {
        prefs.edit().putBoolean(IS_TUTORIAL_VIEWED, tutorialViewed).apply();
    }

    /**
     * Reads the flag from the server settings map; a missing value gives Boolean.valueOf(null),
     * which is false, and matching ignores case.
     */
    public boolean isVirtualCurrencyOnly() {
        String value = getSettings().get(LanravoPreferences.VIRTUAL_CURRENCY_ONLY);
        return Boolean.valueOf(value);
    }

    public boolean isGDPREnabled() {
        String value = getSettings().get(LanravoPreferences.IS_GDPR_ENABLED);
        return Boolean.valueOf(value);
    }

    public boolean shouldForceSaveAccount() {
        return prefs.getBoolean(REQUIRE_SAVE_ACCOUNT, false);
    }

    public void setShouldForceSaveAccount(boolean unhandled) {
        prefs.edit().putBoolean(REQUIRE_SAVE_ACCOUNT, unhandled).apply();
    }

    public boolean onSaveAccountScreen() {
        return prefs.getBoolean(ON_SAVE_ACCOUNT_SCREEN, false);
    }

    public void setOnSaveAccountScreen(boolean onScreen) {
        prefs.edit().putBoolean(ON_SAVE_ACCOUNT_SCREEN, onScreen).apply();
    }

    /**
     * Non-test packages always get "NO"; test packages get the stored value, with "NO" as
     * fallback.
     */
    public String getSkipFTUE() {
        String ftue = "NO";
        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            ftue = prefs.getString(SKIP_FTUE, ftue);
        }
        return ftue;
    }

    /**
     * The fallback is the MUSIC_DEFAULT constant's own text; only test packages read the stored
     * choice.
     */
    public String getMusicPreference() {
        String musicPreference = MUSIC_DEFAULT;
        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            musicPreference = prefs.getString(MUSIC_API, musicPreference);
        }
        return musicPreference;
    }

    public void setSkipFTUE(String skipFTUE) {
        prefs.edit().putString(SKIP_FTUE, skipFTUE).apply();
    }

    public void setMusicPreference(String musicPreference) {
        prefs.edit().putString(MUSIC_API, musicPreference).apply();
    }

    /**
     * These literal keys are not among those clearPrefs keeps, so both flags read false after a
     * clear.
     */
    public boolean hasSeenFTUEPlayTabTutorial() {
        return prefs.getBoolean("SKZFTUETabTutorialViewed", false);
    }

    public boolean hasSeenFTUEMatchStreamTutorial() {
        return prefs.getBoolean("SKZFTUEMatchStreamTutorialViewed", false);
    }

    /**
     * Get a map of url to eTags.
     * @return a map with keys being completed urls and values being the eTag of that url
     */
    @NonNull
    public Map<String, String> getETags() {
        // The empty-string default for an absent key is what getMapFromJson turns into a new empty
        // map.
        String eTagsMapJson = prefs.getString(E_TAGS_MAP, "");
        return getMapFromJson(eTagsMapJson);
    }

    /**
     * Update a url and eTag that's being used to check against caching api values
     */
    public synchronized void updateETag(String url, String eTag) {
        // Synchronized with removeETag so that two updates cannot both read the same JSON and lose
        // one another's entry; getETags itself is not synchronized.
        String eTagsMapJson = prefs.getString(E_TAGS_MAP, "");
        Map<String, String> map = getMapFromJson(eTagsMapJson);

        map.put(url, eTag);

        prefs.edit().putString(E_TAGS_MAP, Lanravo.GSON.toJson(map)).apply();
    }

    /**
     * Remove a key value pair from the eTagsMap if it exists in the map
     * @param url key of url
     */
    public synchronized void removeETag(String url) {
        // Rewrites the stored map even when the url was absent.
        String eTagsMapJson = prefs.getString(E_TAGS_MAP, "");
        Map<String, String> map = getMapFromJson(eTagsMapJson);

        if (map.containsKey(url)) {
            map.remove(url);
        }

        prefs.edit().putString(E_TAGS_MAP, Lanravo.GSON.toJson(map)).apply();
    }

    /**
     * Generates the eTagMap from a json string
     * @param json json string of a Map<String, String>
     * @return if the json string is empty, then return a new hash map, else type of Map<String, String>
     */
    @NonNull
    private Map<String, String> getMapFromJson(String json) {
        // Only the exact empty string is special-cased; any other text is parsed by Gson.
        Type type = new TypeToken<Map<String, String>>() {}.getType();
        return !json.equals("") ? Lanravo.GSON.fromJson(json, type) : new HashMap<String, String>();
    }

    /**
     * Method for getting the last stored location of the user
     * @return string value of the last location or null if there isn't one
     */
    @Nullable
    public String getLastLocation() {
        return prefs.getString(LAST_LOCATION, null);
    }

    /**
     * Set the last location that the user was
     */
    public void setLastLocation(String lastLocation) {
        prefs.edit().putString(LAST_LOCATION, lastLocation).apply();
    }


    /**
     * Changes the static flag for the whole process; no value is persisted.
     */
    public void setSuspsendHomeActivityState(boolean state) {

        shouldSuspendHomeScreenState = state;
    }

    public boolean shouldSuspendHomeActivityState() {
        return shouldSuspendHomeScreenState;
    }
}
