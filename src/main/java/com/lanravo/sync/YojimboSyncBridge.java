package com.lanravo.sync;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoSync;
import com.lanravo.UnitySyncDataWrapper;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AbortSentinelFile;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LanravoBaseActivity;
import com.lanravo.util.SyncOverlayView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Only the SyncDelegate callbacks and the queue helpers are instance methods, and every field they
 * touch is static, so any instance reads and writes the same match state.
 */
public class YojimboSyncBridge implements LanravoSync.SyncDelegate {

    static {
        // Runs in textual order before the property-driven static block below, so the native
        // methods are bound before any static method of the class can run.
        System.loadLibrary("lanravo_yojimbo_jni");
    }

    private static final String TAG = "YOJIMBO_SYNC_BRIDGE";

    private static final String LANRAVO = "lanravo";
    private static final String ILLEGAL_ARGUMENT_EXCEPTION = "IllegalArgumentException";
    private static final String CONNECTING = "Connecting...";

    private static final String PREGAME_LOG = "Game Not Yet Registered: ";
    private static final String ON_OPPONENT_HAS_LOST_CONNECTION = "onOpponentHasLostConnection";
    private static final String ON_OPPONENT_HAS_RECONNECTED = "onOpponentHasReconnected";
    private static final String ON_OPPONENT_HAS_LEFT_MATCH = "onOpponentHasLeftMatch";
    private static final String ON_CURRENT_PLAYER_HAS_LEFT_MATCH = "onCurrentPlayerHasLeftMatch";
    private static final String ON_CURRENT_PLAYER_HAS_LOST_CONNECTION = "on_current_player_has_lost_connection";
    private static final String ON_CURRENT_PLAYER_HAS_RECONNECTED = "on_current_player_has_reconnected";
    private static final String ON_DID_RECEIVE_DATA = "onDidReceiveData";
    private static final String ON_MATCH_COMPLETED = "onMatchCompleted";

    private static final String MAX_DISCONNECT_TIME_ATTRIBUTE_KEY = "sync_max_disconnection_millis";
    private static final String PREGAME_DISCONNECT_TIME_ATTRIBUTE_KEY = "sync.versus.pregameAbortTimeout.millis";
    private static final String ANALYTICS_INTERVAL_ATTRIBUTE_KEY = "sync_device_to_device_message_interval_millis";
    private static final String MAX_DATA_LENGTH_ATTRIBUTE_KEY = "sync_max_message_size";

    private static final String JNI_BRIDGE_ANALYTICS_MESSAGE = "jniBridgeAnalyticsMessage";
    private static final String SHOULD_FORWARD_MESSAGE = "shouldForwardMessage";

    /**
     * Set once in the static block below from client properties, each falling back to a default
     * when the property reads -1.
     */
    private static final int MAX_DISCONNECT_TIME;
    private static final int PREGAME_DISCONNECT_TIME;
    private static final int ANALYTICS_DELAY_MILLIS;
    private static final int MAX_DATA_LENGTH;

    /**
     * Both stay -1 until assignGlobalPlayerIdFields finds the match's players; connectClient
     * treats a -1 player id as a failed setup.
     */
    private static long mPlayerId, mOpponentId;
    private static String mMatchId;

    /**
     * Holds delegate calls deferred while no delegate is registered or the game activity is
     * paused; a concurrent queue lets adds and the drain in processQueuedData run on different
     * threads.
     */
    private static Queue<Callable> mDataQueue = new ConcurrentLinkedQueue<Callable>();
    /**
     * The started flag gates pause handling and the pregame-abort branches; the completed flag
     * stops the overlay loop and makes later pause calls no-ops.
     */
    private static boolean mIsGameActivityPaused;
    private static boolean mDidStartMatch;
    private static boolean mPlayerHasSentMatchCompleted;

    /**
     * Chosen per connection by setAnalyticsStatus and read by startAnalytics.
     */
    private static boolean mIsInternalAnalyticsEnabled;
    private static boolean mIsClientAPIAnalyticsEnabled;
    private static boolean mIsJNIBridgeAnalyticsEnabled;

    //Analytics values
    private static long mTimeLeftForReconnectionMillis;
    /**
     * Latest ping sample, zeroed on each overlay tick after it is folded into the running average.
     */
    private static long mMessageRoundTripLatencyMillis;
    private static long mAvgMessageRoundTripLatencyMillis;
    private static int mTickRateMillis;
    private static int mTotalGameDataSent;
    private static int mTotalMessagesSent;
    private static int mNumDisconnects;
    private static int mNumIterations;
    private static double mAvgDisconnectTimeMillis;

    /**
     * Gate for the ping loop in mJNIBridgeAnalyticsRunnable; cleared by disconnectClient and
     * onMatchCompleted.
     */
    private static boolean mIsJNIBridgeAnalyticsRunning = true;
    /**
     * Send time of the current ping on this device; the echo's arrival time minus this value is
     * the round trip.
     */
    private static long mMessageCreatedTimeMillis;

    /**
     * Supplied by handleMatchCompleted and run at most once, by onMatchCompleted(true).
     */
    private static Runnable mReportScoreRunnable;
    /**
     * Lazily created main-looper handler shared by the ping loop, the overlay loop and the
     * shutdown timer, so removeCallbacks on it can cancel runnables posted by any of them.
     */
    private static Handler mHandler;

    static {
        // A property that reads -1 counts as unset, giving defaults of 30000 ms allowed
        // disconnection, 15000 ms pregame timeout, 1000 ms ping interval and 32768 bytes per
        // message.
        int disconnectTime = LanravoPreferences.getIntClientProperty(MAX_DISCONNECT_TIME_ATTRIBUTE_KEY);
        MAX_DISCONNECT_TIME = disconnectTime == -1 ? 30000 : disconnectTime;

        disconnectTime = LanravoPreferences.getIntClientProperty(PREGAME_DISCONNECT_TIME_ATTRIBUTE_KEY);
        PREGAME_DISCONNECT_TIME = disconnectTime == -1 ? 15000 : disconnectTime;

        int analyticsDelay = LanravoPreferences.getIntClientProperty(ANALYTICS_INTERVAL_ATTRIBUTE_KEY);
        ANALYTICS_DELAY_MILLIS = analyticsDelay == -1 ? 1000 : analyticsDelay;

        int max_data_length = LanravoPreferences.getIntClientProperty(MAX_DATA_LENGTH_ATTRIBUTE_KEY);
        MAX_DATA_LENGTH = max_data_length == -1 ? 32768 : max_data_length;
    }

    //Native method calls
    private static native void start_internal_thread_analytics(boolean isInternalEnabled, int delayMillis);

    private static native void stop_analytics();

    private static native int get_client_address_type();

    private static native int get_exchange_interval();

    private static native boolean connect_client(String connectToken, String matchId, String playerId,
                                                 int maxPlayers, int pregameTimeout, int postgameTimeout, String serverIp);

    private static native void disconnect_client();

    private static native void send_game_data(byte[] data, int numBytes);

    private static native int get_connected_player_count();

    private static native boolean is_match_completed();

    private static native void send_match_completed();

    private static native void set_yojimbo_logging_enabled(boolean enabled);

    private static native long get_remaining_reconnect_time(long playerId);

    private static native double get_server_time();

    private static native void set_game_activity_paused(boolean isActivityPaused);

    //Public facing methods
    public static void connectClient(final Match match, final Tournament tournament) {
        // Resets per-match flags first so a previous match's ids, start state or stopped ping loop
        // cannot carry into this connection.
        executePreConnectCleanup();
        LanravoPreferences preferences = LanravoPreferences.instance(HomeActivity.getHomeActivity());
        set_yojimbo_logging_enabled(preferences.getYojimboLoggingStatus());
        setAnalyticsStatus();

        ProgressModalDialog.show(CONNECTING, HomeActivity.getHomeActivity().getSupportFragmentManager());
        // After this call mPlayerId is still -1 if the match is null, has fewer than two players,
        // has no player matching the current user, or has an id that fails to parse.
        assignGlobalPlayerIdFields(match);

        if (mPlayerId == -1) {
            // A forced abort skips the reconnect-time check and goes straight to abortMatch.
            handlePregameAbort(true);
        } else {
            // Drops callbacks left over from an earlier match so they are not replayed to the new
            // delegate.
            if (mDataQueue != null) {
                mDataQueue.clear();
            }
            // An empty token and an empty local server ip are passed to native code as null; the
            // server ip is also null unless the local sync server preference is on.
            String connectToken = match.getConnectToken();
            if (connectToken == null || connectToken.equals("")) {
                connectToken = null;
            }
            String serverIp = preferences.getLocalSyncServerIp();
            if (!preferences.useLocalSyncServer() || "".equals(serverIp)) {
                serverIp = null;
            }
            final String connectTokenFinal = connectToken;
            final String serverIpFinal = serverIp;
            // connect_client runs on a new thread, and Looper.prepare gives that thread a looper
            // so a Handler built on it during the call finds one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    // MAX_DISCONNECT_TIME fills the postgameTimeout parameter; a false return
                    // aborts the match from this worker thread.
                    if (!connect_client(connectTokenFinal, match.getMatchmakerMatchId(), String.valueOf(mPlayerId),
                            tournament.getMaxPlayers(), PREGAME_DISCONNECT_TIME, MAX_DISCONNECT_TIME, serverIpFinal)) {
                        contraUtilsLog(TAG, "e", "connect_client failed");
                        handlePregameAbort(true);
                    }
                }
            }).start();

        }
    }

    /**
     * Clears ids, match flags and latency samples but not the totals, which
     * resetMatchAnalyticsParams clears when analytics start.
     */
    private static void executePreConnectCleanup() {
        mOpponentId = -1;
        mPlayerId = -1;
        mDidStartMatch = false;
        mPlayerHasSentMatchCompleted = false;
        mIsGameActivityPaused = false;
        mMessageCreatedTimeMillis = 0;
        mMessageRoundTripLatencyMillis = 0;
        mTickRateMillis = 0;
        mIsJNIBridgeAnalyticsRunning = true;
    }

    /**
     * Tears down the native client, unregisters the delegate and discards any queued callbacks,
     * then stops the ping loop both through its flag and by removing a pending post.
     */
    public static void disconnectClient() {
        disconnect_client();
        LanravoSync.registerSyncDelegate(null, null);
        if (mDataQueue != null) {
            mDataQueue.clear();
        }
        mIsJNIBridgeAnalyticsRunning = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mJNIBridgeAnalyticsRunnable);
        }
    }

    /**
     * Status 1 enables only client API analytics, 2 only internal analytics and 3 only the JNI
     * bridge ping; any other value leaves all three off.
     */
    private static void setAnalyticsStatus() {
        // All three flags are cleared before the stored status is applied.
        mIsInternalAnalyticsEnabled = mIsClientAPIAnalyticsEnabled = mIsJNIBridgeAnalyticsEnabled = false;
        LanravoPreferences preferences = LanravoPreferences.instance();
        switch (preferences.getSyncAnalyticsStatus()) {
            // -1 means no status set: everything enabled
            case -1:
                mIsInternalAnalyticsEnabled = true;
                mIsClientAPIAnalyticsEnabled = true;
                mIsJNIBridgeAnalyticsEnabled = true;
                break;
            case 1:
                mIsClientAPIAnalyticsEnabled = true;
                break;
            case 2:
                mIsInternalAnalyticsEnabled = true;
                break;
            case 3:
                mIsJNIBridgeAnalyticsEnabled = true;
                break;
            default:
                break;
        }
    }

    /**
     * Each player whose user id equals the current user's sets mPlayerId and every other player
     * sets mOpponentId, so with more than two players the last non-matching one is kept.
     */
    private static void assignGlobalPlayerIdFields(Match match) {
        if (match == null) {
            return;
        }
        List<Player> players = match.getPlayers();
        if (players == null || players.size() < 2) {
            return;
        }
        String currentUserId = LanravoPreferences.instance().getCurrentUserId();
        for (Player p : players) {
            if (p.getUserId().equals(currentUserId)) {
                mPlayerId = getLongPlayerId(p.getId());
            } else {
                mOpponentId = getLongPlayerId(p.getId());
            }
        }
        // The match id is only assigned when at least two players are present; otherwise the
        // previous value stays.
        mMatchId = match.getId();
    }

    /**
     * Ends a match that could not get going. With forceAbort false, a zero remaining reconnect
     * time for the current player means this client timed out and the match is aborted. Any other
     * value means the opponent timed out and a score of 1 is reported instead: 0 ms left gives
     * abortMatch, 4200 ms left gives reportScore(1).
     */
    private static void handlePregameAbort(boolean forceAbort) {
        setSyncCompleted();
        HomeActivity activity = HomeActivity.getHomeActivity();
        // Without a home activity nothing is aborted or reported and the client stays connected;
        // only the tournament has been marked completed.
        if (activity == null) {
            return;
        }
        if (forceAbort || getTimeLeftForReconnection(mPlayerId) == 0) {
            String log = forceAbort ? "forceAbort" : "max_disconnect reached for current client";
            contraUtilsLog("handlePregameAbort: " + log);
            AbortObserver.getInstance().setAbnormalAbortType(AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT);
            Lanravo.abortMatch(activity);
        } else {
            contraUtilsLog("handlePregameAbort: max_disconnect reached for opponent");
            Lanravo.reportScore(activity, new BigDecimal(1));
        }
        // Disconnect and dialog dismissal come after the abort or score report, so both branches
        // end with no client and no progress dialog.
        disconnectClient();
        ProgressModalDialog.dismiss(activity.getSupportFragmentManager());
    }

    /**
     * Returns -1 for a null or non-numeric id instead of throwing, and connectClient reads -1 as
     * no player found.
     */
    private static long getLongPlayerId(String idString) {
        long id = -1;
        try {
            id = Long.parseLong(idString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    //Match Completed
    public static void handleMatchCompleted(Runnable reportScoreRunnable) {
        // The flag is set before onActivityResumed, which clears the paused state and drains
        // queued callbacks, and it makes later onActivityPaused calls no-ops.
        mPlayerHasSentMatchCompleted = true;
        onActivityResumed();
        mReportScoreRunnable = reportScoreRunnable;
        send_match_completed();
        stop_analytics();

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // If the completion callback never arrives, the client is disconnected after 60 seconds;
        // onMatchCompleted removes this pending post.
        mHandler.postDelayed(mShutdownDefenseRunnable, 60000);
    }

    private static Runnable mShutdownDefenseRunnable = new Runnable() {
        @Override
        public void run() {
            disconnectClient();
        }
    };

    //Callbacks from jni
    private static void startMatch() {
        // Starts the game once per connection. A repeat call returns without changing state, and
        // so does a call with no home activity, so a later call can still start the game.
        HomeActivity activity = HomeActivity.getHomeActivity();
        if (mDidStartMatch || activity == null) {
            return;
        }
        mDidStartMatch = true;
        AbortObserver.getInstance().didStartMatch();
        LanravoBaseActivity.setSyncMatchInProgress();
        ProgressModalDialog.dismiss(activity.getSupportFragmentManager());
        GameUtils.startGame(activity);
    }

    //Analytics
    public static void startAnalytics() {
        // With internal and client API both on, native analytics run internally at the configured
        // interval; with only client API they run non-internally at that interval; with only
        // internal they run with a 0 delay. If none of these hold and the bridge ping is off too,
        // nothing starts. With only the bridge on, native analytics are skipped but the handler
        // loops below still run.
        int delay = 0;
        if (mIsInternalAnalyticsEnabled & mIsClientAPIAnalyticsEnabled) {
            delay = ANALYTICS_DELAY_MILLIS;
            start_internal_thread_analytics(true, delay);
        } else if (mIsClientAPIAnalyticsEnabled) {
            delay = ANALYTICS_DELAY_MILLIS;
            start_internal_thread_analytics(false, delay);
        } else if (mIsInternalAnalyticsEnabled) {
            start_internal_thread_analytics(true, 0);
        } else if (!mIsJNIBridgeAnalyticsEnabled) {
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        if (mIsJNIBridgeAnalyticsEnabled) {
            mHandler.post(mJNIBridgeAnalyticsRunnable);
        }

        // Clears the totals and the running average for the new match; per-sample values were
        // already cleared by executePreConnectCleanup.
        resetMatchAnalyticsParams();

        // The overlay instance is captured once; if it is null the loop below returns on its first
        // run and never reposts.
        final SyncOverlayView syncOverlay = SyncOverlayView.getInstance();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (syncOverlay == null || mPlayerHasSentMatchCompleted) {
                    return;
                }
                synchronized (syncOverlay) {
                    // Average disconnect time spreads the reconnect budget used so far over all
                    // disconnects: with a 30000 ms budget, 24000 ms left and 2 disconnects, (30000
                    // - 24000) / 2 gives 3000 ms.
                    mTimeLeftForReconnectionMillis = getTimeLeftForReconnection(getCurrentPlayerId());
                    mAvgDisconnectTimeMillis = mNumDisconnects == 0
                            ? 0 : (MAX_DISCONNECT_TIME - mTimeLeftForReconnectionMillis) / mNumDisconnects;
                    syncOverlay.updateOverlay(SyncOverlayView.SyncOverlayData.Builder.getInstance()
                            .serverIp(getServerIPType())
                            .sleepInterval(getSleepInterval())
                            .lastTickRate(getTickRate())
                            .lastRoundTrip((int) getLastRoundTrip())
                            .totalGameDataSent(getTotalGameDataSent())
                            .totalMessagesSent(getTotalMessagesSent())
                            .numDisconnects(getNumDisconnects())
                            .avgDisconnectTime(getAvgDisconnectTimeInSeconds())
                            .disconnectTimeLeft(getDisconnectTimeLeftInSeconds())
                            .serverTime(getServerTime())
                            .create());
                    if (mMessageRoundTripLatencyMillis > 0) {
                        updateAverageLatency();
                    }
                    // The per-sample values are cleared after they are folded into the average, so
                    // a tick with no new measurement is left out of it.
                    resetAnalyticsLatency();
                    // Reposts itself every 100 ms until mPlayerHasSentMatchCompleted is set.
                    mHandler.postDelayed(this, 100);
                }
            }
        });
    }

    private static void resetAnalyticsLatency() {
        mMessageRoundTripLatencyMillis = 0;
        mTickRateMillis = 0;
    }

    /**
     * Keeps a running mean in whole milliseconds: multiply the old mean by the sample count, add
     * the new sample, then divide by the new count. With a mean of 40 over 2 samples and a new
     * sample of 55, 80 + 55 = 135 and 135 / 3 = 45; the long division drops any remainder.
     */
    private static void updateAverageLatency() {
        mAvgMessageRoundTripLatencyMillis = mAvgMessageRoundTripLatencyMillis * mNumIterations;
        mAvgMessageRoundTripLatencyMillis += mMessageRoundTripLatencyMillis;
        ++mNumIterations;
        mAvgMessageRoundTripLatencyMillis = mAvgMessageRoundTripLatencyMillis / mNumIterations;
    }

    private static void resetMatchAnalyticsParams() {
        mNumIterations = 0;
        mNumDisconnects = 0;
        mTotalGameDataSent = 0;
        mTotalMessagesSent = 0;
        mAvgMessageRoundTripLatencyMillis = 0;
    }

    //Analytics setters
    public static void setTickRateMillis(int milliseconds) {
        mTickRateMillis = milliseconds;
    }

    public static void setMessageRoundTripLatencyMillis(long milliseconds) {
        mMessageRoundTripLatencyMillis = milliseconds;
    }

    //Game activity paused and resumed
    public static void onActivityPaused() {
        // Pauses are ignored before the match starts and once completion has been sent, so
        // callbacks are only queued for a pause during live play.
        if (!mDidStartMatch || mPlayerHasSentMatchCompleted) {
            return;
        }
        mIsGameActivityPaused = true;
        set_game_activity_paused(true);
    }

    /**
     * Resuming clears the paused state in Java and in native code, then replays callbacks queued
     * while paused, provided a delegate is registered.
     */
    public static void onActivityResumed() {
        if (!mDidStartMatch) {
            return;
        }
        mIsGameActivityPaused = false;
        set_game_activity_paused(false);
        processQueuedData();
    }

    private static void contraUtilsLog(String message) {
        ContraUtils.log(TAG, "d", message);
    }

    private static void contraUtilsLog(String tag, String s, String message) {
        ContraUtils.log(tag, s, message);
    }

    private static void contraUtilsLog(String tag, String s, int exceptionNum, String message) {
        String exception = "";
        if (exceptionNum == 5) {
            exception = ILLEGAL_ARGUMENT_EXCEPTION;
        }
        ContraUtils.log(tag, s, new Throwable(exception), message);
    }


    //Match state and data
    public static boolean isMatchCompleted() {
        return is_match_completed();
    }

    /**
     * A payload of exactly MAX_DATA_LENGTH bytes is sent; one byte more throws before any counter
     * changes. Counters include every accepted call, internal pings too, which
     * sendJNIBridgeMessage offsets.
     */
    public static void sendData(@NonNull byte[] dataForSend) {
        if (dataForSend.length > MAX_DATA_LENGTH) {
            throw new IllegalArgumentException("LanravoException: sendData failed: passed data exceeded MAX_DATA_LENGTH ("
                    + MAX_DATA_LENGTH + ")");
        } else {
            mTotalGameDataSent += dataForSend.length;
            ++mTotalMessagesSent;
            send_game_data(dataForSend, dataForSend.length);
        }
    }

    public static int getConnectedPlayerCount() {
        return get_connected_player_count();
    }

    public static long getCurrentPlayerId() {
        return mPlayerId;
    }

    public static long getOpponentPlayerId() {
        return mOpponentId;
    }

    public static String getMatchId() {
        return mMatchId;
    }

    public static double getServerTime() {
        return get_server_time();
    }

    /**
     * Passing mPlayerId asks for the current player's remaining budget, and handlePregameAbort
     * reads 0 as this client having timed out.
     */
    public static long getTimeLeftForReconnection(long playerId) {
        return get_remaining_reconnect_time(playerId);
    }

    //SyncDelegate Implementation
    @Override
    public void onOpponentHasLostConnection(long playerId) {
        // With no registered delegate, opponent connection changes are logged and dropped rather
        // than queued, unlike the left-match and data callbacks.
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + ON_OPPONENT_HAS_LOST_CONNECTION + " dropped");
                return;
            }
            LanravoSync.getDelegate().onOpponentHasLostConnection(playerId);
        }
    }

    @Override
    public void onOpponentHasReconnected(long playerId) {
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + ON_OPPONENT_HAS_RECONNECTED + " dropped");
                return;
            }
            LanravoSync.getDelegate().onOpponentHasReconnected(playerId);
        }
    }

    @Override
    public void onOpponentHasLeftMatch(long playerId) {
        // Marks the tournament completed before choosing a branch. With no delegate and no started
        // match it ends as a pregame abort; with no delegate after the start it queues the call;
        // otherwise it forwards at once. The paused flag is not consulted here.
        setSyncCompleted();
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null && !mDidStartMatch) {
                handlePregameAbort(false);
            } else if (LanravoSync.getDelegate() == null) {
                addCallableToQueue(ON_OPPONENT_HAS_LEFT_MATCH, playerId);
            } else {
                LanravoSync.getDelegate().onOpponentHasLeftMatch(playerId);
            }
        }
    }

    @Override
    public void onCurrentPlayerHasLostConnection() {
        // Counted even when the call is dropped, so the overlay's disconnect total and average
        // include pregame drops.
        ++mNumDisconnects;
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + ON_CURRENT_PLAYER_HAS_LOST_CONNECTION + " dropped");
            } else if (mIsGameActivityPaused) {
                addCallableToQueue(ON_CURRENT_PLAYER_HAS_LOST_CONNECTION);
            } else {
                LanravoSync.getDelegate().onCurrentPlayerHasLostConnection();
            }
        }
    }

    @Override
    public void onCurrentPlayerHasReconnected() {
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + ON_CURRENT_PLAYER_HAS_RECONNECTED + " dropped");
            } else if (mIsGameActivityPaused) {
                addCallableToQueue(ON_CURRENT_PLAYER_HAS_RECONNECTED);
            } else {
                LanravoSync.getDelegate().onCurrentPlayerHasReconnected();
            }
        }
    }

    @Override
    public void onCurrentPlayerHasLeftMatch() {
        // With a delegate present and the activity in the foreground, onPlayerWillBeAborted
        // records a timeout abort before notifying the delegate; a queued call reaches the same
        // method when replayed.
        setSyncCompleted();
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null && !mDidStartMatch) {
                handlePregameAbort(false);
            } else if (LanravoSync.getDelegate() == null || mIsGameActivityPaused) {
                addCallableToQueue(ON_CURRENT_PLAYER_HAS_LEFT_MATCH);
            } else {
                onPlayerWillBeAborted();
            }
        }
    }

    @Override
    public void onDidReceiveData(@NonNull byte[] dataFromReceive) {
        // Decoded with the platform default charset for the scheme check only; the delegate
        // receives the original bytes.
        String dataString = new String(dataFromReceive);
        // Payloads whose URI scheme is "lanravo" (any case) are internal bridge messages and never
        // reach the game delegate.
        if (isLanravoInternal(dataString)) {
            parseInternalOptions(dataString);
        } else {
            synchronized (LanravoSync.class) {
                if (LanravoSync.getDelegate() == null) {
                    addCallableToQueue(ON_DID_RECEIVE_DATA, dataFromReceive);
                } else if (LanravoSync.getDelegate() instanceof LanravoSync.UnitySyncDelegate) {
                    handleUnityDidReceiveData(dataFromReceive);
                } else {
                    LanravoSync.getDelegate().onDidReceiveData(dataFromReceive);
                }
            }
        }
    }

    /**
     * A string with no scheme, such as one without a colon, yields a null scheme and is treated as
     * game data.
     */
    private static boolean isLanravoInternal(String dataString) {
        Uri uri = Uri.parse(dataString);
        return uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(LANRAVO);
    }

    /**
     * Flattens the query into a map holding the first value of each parameter name, then
     * dispatches on the URI host.
     */
    private static void parseInternalOptions(String dataString) {
        Uri uri = Uri.parse(dataString);
        String host = uri.getHost();
        Set<String> paramSet = uri.getQueryParameterNames();
        HashMap<String, String> internalOptions = new HashMap<>();
        for (String param : paramSet) {
            internalOptions.put(param, uri.getQueryParameter(param));
        }
        handleInternalOptions(host, internalOptions);
    }

    /**
     * Only the ping host is handled and any other host is ignored; a ping message without
     * shouldForwardMessage is dropped.
     */
    private static void handleInternalOptions(String host, HashMap<String, String> internalOptions) {
        switch (host) {
            case JNI_BRIDGE_ANALYTICS_MESSAGE:
                if (!internalOptions.containsKey(SHOULD_FORWARD_MESSAGE)) {
                    return;
                }
                // A true value means the peer started a ping and expects an echo; false means this
                // is the echo of this device's own ping.
                boolean shouldForwardMessage =
                        internalOptions.get(SHOULD_FORWARD_MESSAGE).equalsIgnoreCase("true");
                contraUtilsLog("LANRAVO_INTERNAL " + JNI_BRIDGE_ANALYTICS_MESSAGE + ": " + shouldForwardMessage);
                if (shouldForwardMessage) {
                    //sendData back in order to calculate round trip time
                    sendJNIBridgeMessage(false);
                } else {
                    // The round trip is now minus the ping's send time: sent at 1000 ms and echo
                    // parsed at 1085 ms gives 85 ms, which the next overlay tick picks up.
                    mMessageRoundTripLatencyMillis = new Date().getTime() - mMessageCreatedTimeMillis;

                }

                break;
            default:
                break;
        }
    }

    private static Runnable mJNIBridgeAnalyticsRunnable = new Runnable() {
        @Override
        public void run() {
            // The ping loop ends once the running flag is false. executePreConnectCleanup sets it
            // back to true for the next match.
            if (!mIsJNIBridgeAnalyticsRunning) {
                return;
            }
            // Stamps the send time before sending, so the echo handler in handleInternalOptions
            // measures the full round trip.
            mMessageCreatedTimeMillis = new Date().getTime();
            sendJNIBridgeMessage(true);
            // Repeats every ANALYTICS_DELAY_MILLIS, 1000 ms by default.
            mHandler.postDelayed(this, ANALYTICS_DELAY_MILLIS);
        }
    };

    private static void sendJNIBridgeMessage(boolean shouldForwardMessage) {
        String internalMessageString =
                LANRAVO + "://" + JNI_BRIDGE_ANALYTICS_MESSAGE + "?"
                        + SHOULD_FORWARD_MESSAGE + "=" + String.valueOf(shouldForwardMessage);
        byte[] dataForSend = internalMessageString.getBytes();
        //Backing out amount sent to allow client to determine actual size and amount sent without lanravo internal
        mTotalGameDataSent -= dataForSend.length;
        --mTotalMessagesSent;
        sendData(dataForSend);
    }

    /**
     * The delegate is read again inside the posted task because it may be unregistered between
     * posting and running; in that case the bytes are queued for later replay.
     */
    private void handleUnityDidReceiveData(@NonNull final byte[] dataFromReceive) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LanravoSync.getDelegate() == null) {
                    addCallableToQueue(ON_DID_RECEIVE_DATA, dataFromReceive);
                } else {
                    LanravoSync.UnitySyncDelegate unitySyncDelegate = (LanravoSync.UnitySyncDelegate) LanravoSync.getDelegate();
                    unitySyncDelegate.onDidReceiveData(new UnitySyncDataWrapper(dataFromReceive));
                }
            }
        });
    }

    /**
     * Records a timeout abort type before the delegate learns the current player left; this relies
     * on a registered delegate, which both callers check first.
     */
    private void onPlayerWillBeAborted() {
        AbortObserver.getInstance().setAbnormalAbortType(AbortSentinelFile.MatchAbortType.TIMEOUT_ABORT);
        LanravoSync.getDelegate().onCurrentPlayerHasLeftMatch();
    }

    /**
     * Closes the match by stopping the ping loop and cancelling both the shutdown timer and any
     * pending ping. If this side did not send completion, the event is forwarded or queued through
     * onMatchCompleted(). If it did, the stored report-score runnable runs once and is cleared, so
     * a second call runs nothing.
     */
    public void onMatchCompleted(boolean didSendMatchCompleted) {
        mPlayerHasSentMatchCompleted = true;
        LanravoBaseActivity.cleanupSyncMatchState();
        setSyncCompleted();
        mIsJNIBridgeAnalyticsRunning = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mShutdownDefenseRunnable);
            mHandler.removeCallbacks(mJNIBridgeAnalyticsRunnable);
        }
        if (!didSendMatchCompleted) {
            onMatchCompleted();
        } else if (mReportScoreRunnable != null) {
            mReportScoreRunnable.run();
            mReportScoreRunnable = null;
        }
    }

    private static void setSyncCompleted() {
        Tournament tournament = LanravoContext.getCurrentTournament();
        if (tournament != null) {
            tournament.setSyncCompleted();
        }
    }

    /**
     * Analytics are sent only on the direct path; a queued completion is replayed through
     * callSyncDelegateMethod, which calls the delegate without sending them.
     */
    @Override
    public void onMatchCompleted() {
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + ON_MATCH_COMPLETED + " queued");
                addCallableToQueue(ON_MATCH_COMPLETED);
            } else {
                sendSyncAnalytics();
                LanravoSync.getDelegate().onMatchCompleted();
            }
        }
    }

    //Queued delegate calls
    private void addCallableToQueue(final String methodName) {
        // Each queued callable keeps the method name and is replayed through
        // callSyncDelegateMethod in the order added.
        mDataQueue.add(new Callable() {
            @Override
            public Object call() throws Exception {
                callSyncDelegateMethod(methodName, null);
                return null;
            }
        });
    }

    /**
     * Player ids reach this method boxed as Long and received data as byte[], which matches the
     * instanceof checks made on replay.
     */
    private void addCallableToQueue(final String methodName, final Object object) {
        mDataQueue.add(new Callable() {
            @Override
            public Object call() throws Exception {
                callSyncDelegateMethod(methodName, object);
                return null;
            }
        });
    }

    /**
     * Relies on a registered delegate, which processQueuedData checks before draining. A payload
     * of the wrong type skips the call and an unknown name does nothing.
     */
    private void callSyncDelegateMethod(String methodName, Object object) {
        switch (methodName) {
            case ON_OPPONENT_HAS_LOST_CONNECTION:
                if (object instanceof Long) {
                    LanravoSync.getDelegate().onOpponentHasLostConnection((long) object);
                }
                break;
            case ON_OPPONENT_HAS_RECONNECTED:
                if (object instanceof Long) {
                    LanravoSync.getDelegate().onOpponentHasReconnected((long) object);
                }
                break;
            case ON_OPPONENT_HAS_LEFT_MATCH:
                if (object instanceof Long) {
                    LanravoSync.getDelegate().onOpponentHasLeftMatch((long) object);
                }
                break;
            case ON_CURRENT_PLAYER_HAS_LEFT_MATCH:
                onPlayerWillBeAborted();
                break;
            case ON_CURRENT_PLAYER_HAS_LOST_CONNECTION:
                LanravoSync.getDelegate().onCurrentPlayerHasLostConnection();
                break;
            case ON_CURRENT_PLAYER_HAS_RECONNECTED:
                LanravoSync.getDelegate().onCurrentPlayerHasReconnected();
                break;
            case ON_DID_RECEIVE_DATA:
                if (object instanceof byte[]) {
                    LanravoSync.getDelegate().onDidReceiveData((byte[]) object);
                }
                break;
            case ON_MATCH_COMPLETED:
                LanravoSync.getDelegate().onMatchCompleted();
                break;
        }
    }

    /**
     * The activity is only checked for null; the drain runs 500 ms later on the main thread and
     * does nothing if no delegate is set by then.
     */
    public static void registerSyncDelegate(final Activity activityToRegister) {
        if (activityToRegister == null) {
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processQueuedData();
            }
        }, 500);
    }

    /**
     * Drains every queued call in order; an exception from one is printed and the rest still run.
     * The delegate check is made once, before the loop.
     */
    private static void processQueuedData() {
        if (LanravoSync.getDelegate() == null) {
            return;
        }
        while (!mDataQueue.isEmpty()) {
            try {
                Callable callable = mDataQueue.remove();
                callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Client facing analytics
    public static String getServerIPType() {
        // Native address type 2 reports IPv6; every other value reports IPv4.
        return get_client_address_type() == 2
                ? "IPv6" : "IPv4";
    }

    public static int getSleepInterval() {
        return get_exchange_interval();
    }

    public static int getTickRate() {
        return mTickRateMillis;
    }

    public static long getLastRoundTrip() {
        return mMessageRoundTripLatencyMillis;
    }

    public static int getTotalGameDataSent() {
        return mTotalGameDataSent;
    }

    public static int getTotalMessagesSent() {
        return mTotalMessagesSent;
    }

    public static int getNumDisconnects() {
        return mNumDisconnects;
    }

    /**
     * Double division keeps fractions: 3000 ms gives 3.0 and 1250 ms gives 1.25.
     */
    public static double getAvgDisconnectTimeInSeconds() {
        return mAvgDisconnectTimeMillis / 1000;
    }

    public static long getAvgMessageRoundTripLatencyMillis() {
        return mAvgMessageRoundTripLatencyMillis;
    }

    /**
     * The long division happens before widening to double, so 25400 ms left reports 25.0 seconds.
     */
    public static double getDisconnectTimeLeftInSeconds() {
        return mTimeLeftForReconnectionMillis / 1000;
    }

    /**
     * Reads the last location as a comma-separated string whose first two parts are latitude and
     * longitude, and sends both as 0 when there is no location. Ids and counts are sent as
     * doubles, alongside the server ip, its type and the match id.
     */
    private void sendSyncAnalytics() {
        HashMap<String, String> attributes = new HashMap<String, String>();
        HashMap<String, Double> events = new HashMap<String, Double>();
        LanravoPreferences preferences = LanravoPreferences.instance(HomeActivity.getHomeActivity());

        float latitude = 0;
        float longitude = 0;
        LocationUtils lu = LanravoApplicationDelegate.getLocationUtils();
        String lastLocation = lu.getLastLocation();
        if (lastLocation != null) {
            String[] lastLocationSplit = lastLocation.split(",");
            latitude = Float.parseFloat(lastLocationSplit[0]);
            longitude = Float.parseFloat(lastLocationSplit[1]);
        }

        attributes.put("serverIPAddress", preferences.getLocalSyncServerIp());
        attributes.put("serverIPType", getServerIPType());
        attributes.put("matchID", getMatchId());
        events.put("avgDisconnectTimeSeconds", getAvgDisconnectTimeInSeconds());
        events.put("avgRoundTripLatencyMilliseconds", (double) getAvgMessageRoundTripLatencyMillis());
        events.put("totalDisconnects", (double) getNumDisconnects());
        events.put("totalGameDataSent", (double) getTotalGameDataSent());
        events.put("totalMessagesSent", (double) getTotalMessagesSent());
        events.put("currentPlayerID", (double) getCurrentPlayerId());
        events.put("opponentPlayerID", (double) getOpponentPlayerId());
        events.put("latitude", (double) latitude);
        events.put("longitude", (double) longitude);

        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("SyncAnalytics",
                attributes, events);
    }
}
