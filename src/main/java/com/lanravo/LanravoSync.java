package com.lanravo;

import android.app.Activity;

import com.lanravo.sync.YojimboSyncBridge;

/**
 * The API a game uses during a synchronous match: it registers a {@link SyncDelegate} that hears
 * about the opponent, the connection, the data received and the end of the match, and it sends its
 * own game data to the opponent with {@link #sendData(byte[])}.
 * <p>
 * Calls that arrive while no delegate is registered, or while the game activity is paused, are
 * kept by the sync bridge and handed to the delegate once it is registered or the game resumes.
 * The bridge reads the delegate while holding the LanravoSync class lock.
 */
public class LanravoSync {

    /**
     * What a game hears during a synchronous match. Player ids are the ids of the match's players.
     */
    public interface SyncDelegate {
        void onOpponentHasLostConnection(long playerId);

        void onOpponentHasReconnected(long playerId);

        void onOpponentHasLeftMatch(long playerId);

        void onCurrentPlayerHasLostConnection();

        void onCurrentPlayerHasReconnected();

        void onCurrentPlayerHasLeftMatch();

        void onDidReceiveData(byte[] data);

        void onMatchCompleted();
    }

    /**
     * The delegate of a Unity game, which gets received data wrapped in an object, on the main
     * thread.
     */
    public interface UnitySyncDelegate extends SyncDelegate {
        void onDidReceiveData(UnitySyncDataWrapper data);
    }

    private static SyncDelegate mDelegate;

    private LanravoSync() {
    }

    /**
     * Null while no delegate is registered.
     */
    public static synchronized SyncDelegate getDelegate() {
        return mDelegate;
    }

    /**
     * Registers the game's delegate, or clears it with null. With an activity, the calls the
     * bridge kept while no delegate was registered are handed to the new delegate shortly after.
     *
     * @param activity the game activity of the match, or null
     * @param delegate the delegate, or null to clear it
     */
    public static void registerSyncDelegate(Activity activity, SyncDelegate delegate) {
        synchronized (LanravoSync.class) {
            mDelegate = delegate;
        }
        YojimboSyncBridge.registerSyncDelegate(activity);
    }

    /**
     * Sends game data to the opponent.
     *
     * @throws IllegalArgumentException when the data is longer than the match allows
     */
    public static void sendData(byte[] data) {
        YojimboSyncBridge.sendData(data);
    }
}
