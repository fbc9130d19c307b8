package com.lanravo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.RootedDeviceDetected;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.MatchInfo;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DateUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.RootUtil;
import com.lanravo.util.LanravoRandom;
import com.lanravo.util.LanravoRandomUtils;
import com.lanravo.util.LanravoTerminateService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Lanravo {
    public static final String SKZ_PUBLISHER_ANALYTICS_EVENT = "PUBLISHER_METADATA";

    public static final String TAG = "LANRAVO";

    public static final int START_LANRAVO_CODE = 2455;

    /**
     * Java field names serialize as lower case with underscores, so heartbeatSeconds becomes
     * heartbeat_seconds.
     */
    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public static boolean mIsLanravoActivityInForeground = false;
    private static MatchInfo mMatchInfo;

    static {
        // Runs once when the class loads, before any other SDK call can use the database.
        LanravoDBHelper.register(Match.class, Player.class);
    }

    /**
     * This always throws, so the class cannot be instantiated and every member is used statically.
     */
    Lanravo() {
        throw new RuntimeException("Lanravo is intended to be used statically");
    }

    /**
     * Launches Welcome Screen or Home Screen, depending on whether the user
     * is registered or not. Must be called before any other calls to the Lanravo SDK
     * are made. If you are supporting Lanravo deep links, the appropriate data should be
     * added to your top level initiating Activity's intent before calling this method.
     *
     * @param activity that will be initiating the Lanravo SDK
     */
    public static void launch(Activity activity) {
        LanravoControlCenter.create(activity);
        final LanravoControlCenter controllCenter = LanravoControlCenter.get();
        controllCenter.initialize(activity, new LanravoControlCenter.InitializationListener() {
            @Override
            public void onSuccess() {
                handleLaunch(activity);
            }

            @Override
            public void onError(String errorMessage) {
                ContraUtils.log(TAG, "e", errorMessage);
                controllCenter.showInitializationFailureDialog(activity, errorMessage);
            }
        });
    }

    static void handleLaunch(@NonNull Activity activity) {
        mIsLanravoActivityInForeground = true;
        TrackManager.initTracker(activity.getApplicationContext());
        activity.startService(new Intent(activity, LanravoTerminateService.class));

        // Called from the UI thread, this runs at once. Otherwise it is queued, and the
        // orientation call below may run first.
        activity.runOnUiThread(() -> {
            LanravoControlCenter.get().cancelUnfinishedGameNotification(activity);
            ArrayList<String> errorList = AppUtils.checkVariables(activity);
            boolean emulated = AppUtils.isEmulator();

            if (errorList.size() == 0) {
                AppUtils.checkEnvironment(activity);
                AppUtils.checkAppCodeVersion(activity);
            }

            Class activityToLaunch = HomeActivity.class;

            LanravoPreferences prefGlobal = LanravoPreferences.instance(activity);
            LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity);

            AbortObserver.getInstance().checkForAbortedStates(activity);
            prefGlobal.setCurrentPresentationOrientation(null);

            // Any case of "YES" marks the FTUE as seen before the Welcome decision below.
            if ("YES".equalsIgnoreCase(prefGlobal.getSkipFTUE())) {
                userPreferences.setSeenFTUE(true);
            }

            // && binds tighter than ||. Welcome is shown when the FTUE is unseen on first launch,
            // or whenever no grant is stored.
            if (!userPreferences.hasSeenFTUE() && userPreferences.isFirstLaunch()
                    || prefGlobal.getGrant() == null) {
                activityToLaunch = WelcomeActivity.class;
            }

            // The root check comes after the Welcome decision, so a blocked device always gets the
            // rooted screen.
            if (isDeviceRooted(activity)) {
                Log.w("Root", "Show root activity");
                activityToLaunch = RootedDeviceDetected.class;
            }

            // These record the values in effect at this launch. They are written after the screen
            // choice, so they do not affect it.
            prefGlobal.setLastKnownServerUrl(prefGlobal.getServerUrl());
            prefGlobal.setLastKnownGameId(prefGlobal.getGameId());
            prefGlobal.setLastKnownVersionCode(Lanravo.SDKVersionShort());

            Intent i = new Intent(activity, activityToLaunch);
            // Only the home screen receives the welcome-back flag.
            if (activityToLaunch == HomeActivity.class) {
                i.putExtra("SHOULD_CHECK_WELCOME_BACK", true);
            }
            if (errorList.size() > 0) {
                i.putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, errorList);
            }
            if (emulated) {
                i.putExtra(WelcomeActivity.EMULATOR_ERROR, "Emulated");
            }

            // The host activity receives the result under START_LANRAVO_CODE in onActivityResult.
            activity.startActivityForResult(i, START_LANRAVO_CODE);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            // Check for deep link
            Intent activityFinalIntent = activity.getIntent();
            // Deep links and push payloads are handled only when the home screen is launched. The
            // classes are compared by simple name.
            if (canProcessDeepLink(activityToLaunch, activityFinalIntent)) {
                LanravoControlCenter.get().processDeepLinkIntent(activityFinalIntent);
            }
        });

        LanravoApplicationDelegate.getDeviceUtils().sendPreviousOrientation();
    }


    /**
     * This is true for a data URI or a pushMessage extra. A null intent is rejected.
     */
    private static boolean canProcessDeepLink(Class activityToLaunch, Intent intent) {
        return activityToLaunch.getSimpleName().equalsIgnoreCase(HomeActivity.class.getSimpleName()) &&
                intent != null &&
                (intent.getData() != null || intent.hasExtra("pushMessage"));
    }

    /**
     * This method should be called to close a current game and report the score back to your server.
     * Use this if you are only supporting a single match for you game, or
     * if you would like to allow port requests from older versions of the SDK
     *
     * @param activity that is initiating the close game request
     * @param score of the player
     */
    public static void reportScore(@NonNull Activity activity, BigDecimal score) {
        // Outside a match this silently does nothing. abortMatch relies on the same guard.
        if (LanravoContext.getCurrentMatch() == null) {
            return;
        }

        final LanravoControlCenter controllCenter = LanravoControlCenter.get();
        // The callback below uses this activity to return to Lanravo, so it must be registered
        // first.
        controllCenter.registerActivity(activity); // Make sure that the activity we are using is registered
        controllCenter.reportScore(activity, score, new ReportScoreManager.ReportScoreListener() {
            @Override
            public void onScoresReported() {
                // The match context is cleared only after scores are reported, so it stays
                // readable while reporting runs.
                controllCenter.returnToLanravo(activity);
                controllCenter.executeGameCleanup(activity);
                finalizeMatch();
            }
        });
    }

    /**
     * This method should be called to close a current game and report the score back to your server.
     * Use this if you are supporting multiple matches for you game
     *
     * @param activity that is initiating the close game request
     * @param score of the player
     * @param matchId of the match to supply a score for
     */
    public static void reportScore(@NonNull Activity activity, BigDecimal score, String matchId) {
        if (LanravoContext.getCurrentMatch() == null) {
            return;
        }

        MatchInfo matchInfo = getMatchInfo(activity);
        String currentMatchId = matchInfo.getId();

        // matchId must be non-null. A mismatch cleans up and returns to Lanravo without reporting
        // any score.
        if (!matchId.equals(currentMatchId)) {
            handleMatchIdError(activity, matchId);
            return;
        }

        final LanravoControlCenter controllCenter = LanravoControlCenter.get();
        controllCenter.registerActivity(activity); // Make sure that the activity we are using is registered
        controllCenter.reportScore(activity, score, new ReportScoreManager.ReportScoreListener() {
            @Override
            public void onScoresReported() {
                controllCenter.returnToLanravo(activity);
                controllCenter.executeGameCleanup(activity);
                finalizeMatch();
            }
        });
    }

    /**
     * This method should be called to close a current game and report an abort back to your server.
     * Use this if you are only supporting a single match for you game, or
     * if you would like to allow port requests from older versions of the SDK
     *
     * @param activity that is initiating the abort match request
     */
    public static void abortMatch(Activity activity) {
        // A null score goes through the normal report path to signal an abort.
        Lanravo.reportScore(activity, null);
    }

    /**
     * This method should be called to close a current game and report an abort to your server.
     * Use this if you are supporting multiple matches for you game
     *
     * @param activity that is initiating the close game request
     * @param matchId of the match to abort
     */
    public static void abortMatch(Activity activity, String matchId) {
        MatchInfo matchInfo = getMatchInfo(activity);
        String currentMatchId = matchInfo.getId();

        if (!matchId.equals(currentMatchId)) {
            handleMatchIdError(activity, matchId);
            return;
        }

        Lanravo.reportScore(activity, null);
    }

    private static void finalizeMatch() {
        LanravoContext.clearCurrentMatch();
        mMatchInfo = null;
        heartbeatPreferences = null;
    }

    public static void setCrossplatformGameId(Activity activity, String crossplatformGameId) {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(activity);
        prefGlobal.setCrossplatformGameId(crossplatformGameId);
    }

    public static void setCrossplatformGameEnvironment(Activity activity, String crossplatformGameEnvironment) {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(activity);
        prefGlobal.setCrossplatformGameEnvironment(crossplatformGameEnvironment);
    }

    public static void setCrossplatformGameOrientation(Activity activity, String crossplatformGameOrientation) {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(activity);
        prefGlobal.setCrossplatformGameOrientation(crossplatformGameOrientation);
    }

    public static void setCordovaDelegate(Activity activity, Object delegateInstance) {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(activity);
        prefGlobal.setCordovaDelegate(delegateInstance);
    }

    public static boolean isMatchInProgress() {
        return LanravoContext.getCurrentMatch() != null;
    }

    public static LanravoRandom getRandom() {
        return LanravoRandomUtils.getInstance(LanravoContext.getCurrentMatch()).getRandom();
    }

    public static void registerPushToken(Context context, String token) {
        PushRegistrationService.register(context, token);
    }

    /**
     * Per-match heartbeat settings, read from the global preferences on first use.
     */
    private static class HeartbeatPreferences {
        boolean enabled;
        Integer heartbeatSeconds;
        String heartbeatStatus;
        long heartbeatTimestamp;

        HeartbeatPreferences(Activity activity) {
            LanravoPreferences prefGlobal = LanravoPreferences.instance(activity);

            // The heartbeat status can be:
            // ON    - heartbeat always on for all competitions
            // OFF   - heartbeat always off for all competitions
            // CASH  - heartbeat on only for cash competitions
            //
            // Heartbeat seconds is the time we wait before sending a
            // heartbeat update to lanravo
            this.heartbeatStatus = prefGlobal.getSetting(GameSetting.HEARTBEAT_STATUS);

            // Any status other than OFF enables heartbeats, including ON and a missing value. CASH
            // enables them only when the current tournament is cash. For example, CASH with a free
            // tournament gives false, and null gives true.
            this.enabled = ((!"CASH".equals(this.heartbeatStatus) || LanravoContext.getCurrentTournament().isCash()) && !"OFF".equals(this.heartbeatStatus));
            // A missing or non-numeric setting makes parseInt throw NumberFormatException, so the
            // constructor fails.
            this.heartbeatSeconds = Integer.parseInt(prefGlobal.getSetting(GameSetting.HEARTBEAT_SECONDS));
            this.heartbeatTimestamp = 0;
        }

        boolean shouldSendHeartbeat(long unixtime) {
            // This reads the static heartbeatPreferences field, not this instance. A timestamp of
            // 0 makes the first call always pass. With heartbeatSeconds 5, a last send at 1000 ms
            // blocks until 6000 ms.
            return (unixtime - heartbeatPreferences.heartbeatTimestamp) >= heartbeatPreferences.heartbeatSeconds * 1000;
        }
    }

    private static HeartbeatPreferences heartbeatPreferences;

    public static void updatePlayersCurrentScore(Activity activity, BigDecimal score) {
        // Settings are built once per match and reused. finalizeMatch resets this to null, so the
        // next match rereads status and interval.
        if (heartbeatPreferences == null) {
            heartbeatPreferences = new HeartbeatPreferences(activity);
        }
        if (!heartbeatPreferences.enabled) return;

        long unixtime = (new Date()).getTime();
        if (!heartbeatPreferences.shouldSendHeartbeat(unixtime)) return;

        ApiClient client = LanravoApplicationDelegate.getApiClient();
        UserApi.HeartbeatScore heartbeatScore = new UserApi.HeartbeatScore();
        heartbeatScore.score = score;
        heartbeatScore.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();

        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity.getApplicationContext());
        client.user()
                .createHeartbeatScore(userPreferences.getUser().getId(), LanravoContext.getCurrentMatch().getId(), LanravoContext.getCurrentMatch().getPlayerByUser(userPreferences.getUser()).getId(),
                        heartbeatScore, new Callback<Heartbeat>() {
                    @Override
                    public void success(Heartbeat heartbeat, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                });
        // The timestamp moves forward once the request is issued, whatever its outcome, because
        // both callbacks do nothing. A failed heartbeat is not retried before the next interval.
        heartbeatPreferences.heartbeatTimestamp = unixtime;
    }

    /**
     * Sends the player's current score mid match for the given match
     **/
    public static void updatePlayersCurrentScore(Activity activity, BigDecimal score, String matchId) {
        MatchInfo matchInfo = getMatchInfo(activity);
        String currentMatchId = matchInfo.getId();

        if (!matchId.equals(currentMatchId)) {
            handleMatchIdError(activity, matchId);
            return;
        }

        if (heartbeatPreferences == null) {
            heartbeatPreferences = new HeartbeatPreferences(activity);
        }
        if (!heartbeatPreferences.enabled) return;

        long unixtime = (new Date()).getTime();
        if (!heartbeatPreferences.shouldSendHeartbeat(unixtime)) return;

        ApiClient client = LanravoApplicationDelegate.getApiClient();
        UserApi.HeartbeatScore heartbeatScore = new UserApi.HeartbeatScore();
        heartbeatScore.score = score;
        heartbeatScore.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();

        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity.getApplicationContext());
        client.user()
                .createHeartbeatScore(userPreferences.getUser().getId(), LanravoContext.getCurrentMatch().getId(), LanravoContext.getCurrentMatch().getPlayerByUser(userPreferences.getUser()).getId(),
                        heartbeatScore, new Callback<Heartbeat>() {
                    @Override
                    public void success(Heartbeat heartbeat, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                });
        heartbeatPreferences.heartbeatTimestamp = unixtime;
    }

    public static Map<String, String> getMatchRules() {
        Map<String, String> rules = new HashMap<>();
        // This requires a current match. Rules with duplicate names keep the last value.
        for (Tournament.Rule rule : LanravoContext.getCurrentMatch().getRules()) {
            rules.put(rule.getName(), rule.getValue());
        }
        return rules;
    }

    @Nullable
    public static MatchInfo getMatchInfo(Activity activity) {
        // The value is cached until finalizeMatch clears it. Later calls in the same match return
        // the first snapshot.
        if (mMatchInfo == null) {
            LanravoPreferences.instance(activity);
            Tournament tournament = LanravoContext.getCurrentTournament();
            mMatchInfo = new MatchInfo(tournament, LanravoContext.getCurrentMatch());
        }

        return mMatchInfo;
    }

    /**
     * This method is used to add additional metadata to an existing analytics session.
     *
     * @param metaDataMap information that will be added to the analytics session. There is a limit on size and content of the allowed keys and values
     * - The keys and values must have type java.lang.String;
     * - A maximum of 10 key value pairs is passed on;
     * @param sendImmediately passed on to the analytics tracker together with the metadata
     */
    public static void addMetadataForMatchInProgress(Map<?, ?> metaDataMap, boolean sendImmediately) {
        Map<String, String> metaDataStringMap = new HashMap<String, String>();
        // Only HashMap instances are accepted. Other Map types and null are silently ignored, and
        // nothing is tracked.
        if (metaDataMap == null || !(metaDataMap instanceof HashMap)) return;

        for (Map.Entry<?, ?> metaDataEntry : metaDataMap.entrySet()) {
            Object key = metaDataEntry.getKey();
            Object value = metaDataEntry.getValue();
            if (!(key instanceof java.lang.String)) continue;
            if (!(value instanceof java.lang.String)) continue;
            // The limit is checked only after the type filters, so just String pairs count toward
            // the 10. HashMap iteration order is unspecified, so which 10 survive is not defined.
            if (metaDataStringMap.size() >= 10) break;
            metaDataStringMap.put((String) key, (String) value);
        }
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(SKZ_PUBLISHER_ANALYTICS_EVENT,
                metaDataStringMap, null, sendImmediately);
    }

    public static void addMetadataForUnityMatchInProgress(String jsonMetaData, boolean sendImmediately) throws JSONException {
        HashMap<String, String> metadataMap = new HashMap<>();

        JSONObject metaDataJsonObject = new JSONObject(jsonMetaData);

        for (Iterator<?> keys = metaDataJsonObject.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            // getString coerces non-string JSON values to their string form. Malformed JSON or a
            // bad key throws JSONException to the caller.
            String value = (String) metaDataJsonObject.getString((String) key);
            metadataMap.put(key, value);
        }

        Lanravo.addMetadataForMatchInProgress(metadataMap, sendImmediately);
    }

    /**
     * @return short SDK version ("major.minor.fix.intbuild")
     */
    public static String SDKVersionShort() {
        // The format is major.minor.fix.intbuild. It is stored as the last known version on each
        // launch.
        return "22.0.18.1077";
    }

    /**
     * The current user's display name
     * @param activity a valid activity object
     * @return user's display name as a String
     */
    public static String currentUserDisplayName(Activity activity) {
        Context appContext = activity.getApplicationContext();
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(appContext);
        User user = userPreferences.getUser();
        // An empty string is returned when no user is stored.
        String nick = "";

        if (user != null) {
            nick = user.getUsername();
        }

        return nick;
    }

    /**
     * @param activity a valid activity object
     * @return Details of the player in the current match
     */
    public static Player player(Activity activity) {
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity);
        User user = userPreferences.getUser();

        // This returns null when no match is in progress.
        if (LanravoContext.getCurrentMatch() != null) {
            return LanravoContext.getCurrentMatch().getPlayerByUser(user);
        }

        return null;
    }

    /**
     * @param activity a valid activity object
     * @return Details of the logged in user
     */
    public static LanravoPlayer getPlayerDetails(Activity activity) {
        User user = null;
        // If preferences are unavailable before initialization, the NullPointerException is
        // logged. A LanravoPlayer is still built with a null user.
        try {
            LanravoUserPreferences prefUser = LanravoUserPreferences.instance(activity);
            user = prefUser.getUser();
        } catch (NullPointerException e) {
            ContraUtils.log("Lanravo", "w", "Attempt to getPlayerDetails before Lanravo has initialized");
        }
        return new LanravoPlayer(user);
    }

    private static String getMatchInfoJsonString(Activity activity) {
        MatchInfo match = Lanravo.getMatchInfo(activity);
        // A plain Gson is used here, not GSON, so the JSON keys keep the Java field names.
        Gson gson = new Gson();
        return gson.toJson(match);
    }

    /**
     * This returns null when the key is absent, metadata is missing or the package lookup fails.
     * Values are stringified, so a boolean becomes "true" or "false".
     */
    private static String getMetadata(String key, Activity activity) {
        String value = null;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = ai.metaData;
            if (bundle != null) {
                Object valueObj = bundle.get(key);
                if (valueObj != null) {
                    value = String.valueOf(valueObj);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            ContraUtils.log("Lanravo", "e", e, "Could not get metadata with name " + key);
        }
        return value;
    }

    private static String getServerUrl(Activity activity) {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(activity);
        String serverUrl = prefGlobal.getServerUrl();
        // A stored server URL wins. The manifest metadata is consulted only when it is null or
        // empty.
        if (serverUrl == null || "".equals(serverUrl)) {
            // parseBoolean returns false for null or anything but "true" (case-insensitive), so
            // missing metadata selects sandbox.
            boolean isProduction = Boolean.parseBoolean(getMetadata("lanravo_production", activity));
            serverUrl = isProduction ? LanravoPreferences.LANRAVO_PRODUCTION_URL : LanravoPreferences.LANRAVO_SANDBOX_URL;
        }

        return serverUrl;
    }

    private static void handleMatchIdError(Activity activity, String matchId) {
        // Local cleanup runs before React Native is notified, so the match is already finalized
        // when the signal arrives.
        LanravoPreferences.instance(activity).setSuspsendHomeActivityState(false);
        final LanravoControlCenter controllCenter = LanravoControlCenter.get();
        controllCenter.registerActivity(activity); // Make sure that the activity we are using is registered
        controllCenter.returnToLanravo(activity);
        controllCenter.executeGameCleanup(activity);
        finalizeMatch();

        // When handling matchId error, send signal to React Native
        LanravoModule.handleMatchIdError(matchId);
    }

    private static boolean isDeviceRooted(Activity activity) {
        // shouldBlockDevice is evaluated first, so the root probe runs only when the production
        // server is in use.
        return shouldBlockDevice(activity) && RootUtil.isDeviceRooted(activity);
    }

    /**
     * Rooted devices are blocked only on the production environment.
     */
    private static boolean shouldBlockDevice(Activity activity) {
        // This is an exact string match. A stored server URL that differs in any character, such
        // as a trailing slash, is not treated as production.
        return getServerUrl(activity).equals(LanravoPreferences.LANRAVO_PRODUCTION_URL);
    }
}
