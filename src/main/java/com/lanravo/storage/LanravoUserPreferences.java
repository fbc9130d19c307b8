package com.lanravo.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanravo.Lanravo;
import com.lanravo.model.User;

import java.util.Locale;

/**
 * The preferences of the signed-in user: the user itself, first launch and FTUE flags, the
 * tutorials seen, badge counts and audio volumes. They live in the SDK's preferences file next to
 * {@link LanravoPreferences}, so LanravoPreferences.clearPrefs (logout, a change of server or game,
 * the user fetch after a login) clears them together with the grant and the current user id, and
 * the next user starts from the defaults.
 */
public class LanravoUserPreferences {

    private static final String USER = "lanravo_user";
    private static final String GENERATED_PASSWORD = "lanravo_generated_password";
    private static final String FIRST_LAUNCH = "lanravo_first_launch";
    private static final String MUSIC_VOLUME = "lanravo_music_volume";
    private static final String SFX_VOLUME = "lanravo_sfx_volume";
    private static final String UNREAD_SUPPORT_MESSAGES = "lanravo_unread_support_messages";
    private static final String UNCLAIMED_TROPHIES = "lanravo_unclaimed_trophies";
    private static final String UNREAD_CHAT_MESSAGES = "lanravo_unread_chat_messages";
    private static final String SHOULD_SHOW_LTO = "lanravo_should_show_lto";
    private static final String CURRENTLY_SYNC_MATCHMAKING = "lanravo_currently_sync_matchmaking";

    /**
     * FTUE and tutorial flags share this prefix. LanravoModule.disableTutorialsForLogin writes the
     * store tutorial flag under the same key directly.
     */
    private static final String FTUE_PREFIX = "@@@FTUE@@@";
    private static final String SEEN_FTUE = FTUE_PREFIX + "hasSeenFTUE";
    private static final String SEEN_FTUE_INTRO = FTUE_PREFIX + "hasSeenFTUEIntro";
    private static final String SEEN_MAIN_TUTORIAL = FTUE_PREFIX + "hasSeenMainTutorialSKZ";
    private static final String SEEN_STORE_TUTORIAL = FTUE_PREFIX + "hasSeenStoreTutorialSKZ";
    private static final String SEEN_CASH_TUTORIAL = FTUE_PREFIX + "hasSeenCashTutorialSKZ";
    private static final String SEEN_TICKETZ = FTUE_PREFIX + "hasShownTicketzTutorialSKZ";
    private static final String SEEN_TROPHIES = FTUE_PREFIX + "hasSeenTrophiesTutorialSKZ";
    private static final String SEEN_LEADERBOARDS = FTUE_PREFIX + "hasSeenLeaderboardsTutorialSKZ";
    private static final String SEEN_STAFF_REFUND = FTUE_PREFIX + "hasSeenStaffRefundSKZ";
    private static final String SEEN_LIVE_EVENT = FTUE_PREFIX + "hasSeenLiveEventRules_";

    private static final float DEFAULT_VOLUME = 1f;

    @SuppressLint("StaticFieldLeak")
    private static LanravoUserPreferences sInstance = null;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    /**
     * Holds the application context, so a passed-in activity is not retained. Every instance reads
     * and writes the same file.
     */
    public LanravoUserPreferences(Context aContext) {
        mContext = aContext.getApplicationContext();
        mPrefs = aContext.getSharedPreferences(LanravoPreferences.SETTINGS_FILE_NAME, 0);
    }

    /**
     * Only the first call creates the instance; contexts passed in later calls are ignored.
     */
    public static synchronized LanravoUserPreferences instance(Context aContext) {
        if (sInstance == null) {
            sInstance = new LanravoUserPreferences(aContext);
        }
        return sInstance;
    }

    /**
     * Makes sure the SDK's global preferences exist, so code that reads them without a context
     * (LanravoPreferences.instance()) finds them.
     */
    public void initLanravoPref() {
        LanravoPreferences.instance(mContext);
    }

    /**
     * Stores the user and makes it the current user: its id is what
     * LanravoPreferences.getCurrentUserId() returns, and its unread support message count becomes
     * the stored one. Clearing the preferences file drops all of them together.
     */
    public void updateUser(User aUser) {
        mPrefs.edit()
                .putString(USER, Lanravo.GSON.toJson(aUser))
                .putFloat(UNREAD_SUPPORT_MESSAGES, aUser.getUnreadSupportMessageCount())
                .apply();
        LanravoPreferences.instance(mContext).setCurrentUserId(aUser.getId());
    }

    /**
     * Null when no user is stored.
     */
    public User getUser() {
        String json = mPrefs.getString(USER, null);
        if (json == null) {
            return null;
        }
        return Lanravo.GSON.fromJson(json, User.class);
    }

    /**
     * The stored user's name, or null when no user is stored.
     */
    public String getUsername() {
        User user = getUser();
        return user == null ? null : user.getUsername();
    }

    /**
     * True while a user is stored.
     */
    public boolean isLoggedIn() {
        return mPrefs.contains(USER);
    }

    /**
     * The password generated for a guest account when it was created.
     */
    public void setGeneratedPassword(String aPassword) {
        mPrefs.edit().putString(GENERATED_PASSWORD, aPassword).apply();
    }

    public String getAcceptLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public boolean isFirstLaunch() {
        return mPrefs.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean aFirstLaunch) {
        mPrefs.edit().putBoolean(FIRST_LAUNCH, aFirstLaunch).apply();
    }

    public boolean hasSeenFTUE() {
        return mPrefs.getBoolean(SEEN_FTUE, false);
    }

    /**
     * Same flag as {@link #setHasSeenFTUE(boolean)}.
     */
    public void setSeenFTUE(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_FTUE, aSeen).apply();
    }

    public void setHasSeenFTUE(boolean aSeen) {
        setSeenFTUE(aSeen);
    }

    public boolean hasSeenFTUEIntro() {
        return mPrefs.getBoolean(SEEN_FTUE_INTRO, false);
    }

    public void setHasSeenFTUEIntro(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_FTUE_INTRO, aSeen).apply();
    }

    public void setSeenMainTutorial(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_MAIN_TUTORIAL, aSeen).apply();
    }

    public void setSeenStoreTutorial(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_STORE_TUTORIAL, aSeen).apply();
    }

    public void setSeenCashTutorial(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_CASH_TUTORIAL, aSeen).apply();
    }

    public void setSeenTicketz(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_TICKETZ, aSeen).apply();
    }

    public boolean hasSeenTrophies() {
        return mPrefs.getBoolean(SEEN_TROPHIES, false);
    }

    public void setSeenTrophies(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_TROPHIES, aSeen).apply();
    }

    public void setSeenLeaderboards(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_LEADERBOARDS, aSeen).apply();
    }

    public void setSeenStaffRefund(boolean aSeen) {
        mPrefs.edit().putBoolean(SEEN_STAFF_REFUND, aSeen).apply();
    }

    /**
     * Marks the rules of one live event tournament as seen.
     */
    public void setSeenLiveEvents(String aTournamentId) {
        mPrefs.edit().putBoolean(SEEN_LIVE_EVENT + aTournamentId, true).apply();
    }

    public float getLanravoMusicVolume() {
        return mPrefs.getFloat(MUSIC_VOLUME, DEFAULT_VOLUME);
    }

    public void setLanravoMusicVolume(float aVolume) {
        mPrefs.edit().putFloat(MUSIC_VOLUME, aVolume).apply();
    }

    public float getSFXVolume() {
        return mPrefs.getFloat(SFX_VOLUME, DEFAULT_VOLUME);
    }

    public void setSFXVolume(float aVolume) {
        mPrefs.edit().putFloat(SFX_VOLUME, aVolume).apply();
    }

    /**
     * Counts are stored as floats and read rounded to the nearest whole number.
     */
    public int getUnreadSupportMessages() {
        return Math.round(mPrefs.getFloat(UNREAD_SUPPORT_MESSAGES, 0));
    }

    public void setUnreadSupportMessages(float aCount) {
        mPrefs.edit().putFloat(UNREAD_SUPPORT_MESSAGES, aCount).apply();
    }

    public int getUnclaimedTrophies() {
        return Math.round(mPrefs.getFloat(UNCLAIMED_TROPHIES, 0));
    }

    public int getUnreadChatMessageCount() {
        return Math.round(mPrefs.getFloat(UNREAD_CHAT_MESSAGES, 0));
    }

    /**
     * Whether the limited-time offer is to be shown.
     */
    public boolean getShouldShowLTO() {
        return mPrefs.getBoolean(SHOULD_SHOW_LTO, false);
    }

    public boolean isCurrentlySyncMatchmaking() {
        return mPrefs.getBoolean(CURRENTLY_SYNC_MATCHMAKING, false);
    }

    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener aListener) {
        mPrefs.registerOnSharedPreferenceChangeListener(aListener);
    }

    public void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener aListener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(aListener);
    }
}
