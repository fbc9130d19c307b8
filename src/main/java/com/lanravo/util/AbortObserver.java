package com.lanravo.util;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;

/**
 * Sets up an observer class that takes in a {@link Lifecycle} object and
 * observes changes to it.
 */
public class AbortObserver implements LifecycleObserver {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AbortObserver mAbortObserver;
    private static String TAG = "AbortObserver";

    private String mUserId;
    private String mMatchId;
    private String mTournamentPlayerId;

    private Context mContext;
    private boolean mIsObserving = false;

    private AbortSentinelFile mBackgroundFile;
    private AbortSentinelFile mCrashFile;
    private AbortSentinelFile mSyncConnectFile;
    private AbortSentinelFile mTerminateFile;

    private AbortSentinelFile.MatchAbortType mAbnormalAbortType = null;

    /**
     * Get singleton instance of abortObserver
     * @return singleton
     */
    public static AbortObserver getInstance() {
        if (mAbortObserver == null) {
            mAbortObserver = new AbortObserver();
        }
        return mAbortObserver;
    }

    private AbortObserver () {
        // If this is null, checkForAbortedStates fills it with the context it receives.
        Context home = HomeActivity.getHomeActivity();
        mContext = home != null ? home.getApplicationContext() : null;
        initializeSentinelFiles();
    }

    /**
     * At construction all ids are null, so install refuses to write these files until
     * startObservingMatch sets the ids and runs this again. uninstall needs only the type, so it
     * works either way.
     */
    private void initializeSentinelFiles() {
        mBackgroundFile =
                new AbortSentinelFile(
                        mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT);

        mCrashFile =
                new AbortSentinelFile(
                        mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT);

        mSyncConnectFile =
                new AbortSentinelFile(
                        mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT);

        mTerminateFile =
                new AbortSentinelFile(
                        mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.TERMINATED_ABORT);
    }

    //Lifecycle listener methods

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // Every lifecycle callback does nothing unless a match is being observed.
        if (mIsObserving) {
            ContraUtils.log(TAG, "d", "onCreate");
            mCrashFile.install(mContext);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onTerminate() {
        // After each lifecycle callback, at most one of the background, crash and terminate files
        // is present. Destroy swaps the crash marker for the terminate marker.
        if (mIsObserving) {
            ContraUtils.log(TAG, "d", "onTerminate");
            mBackgroundFile.uninstall(mContext);
            mCrashFile.uninstall(mContext);
            mTerminateFile.install(mContext);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (mIsObserving) {
            ContraUtils.log(TAG, "d", "onResume");
            mBackgroundFile.uninstall(mContext);
            // The crash file marks a match running in the foreground. If the process dies before
            // pause or destroy, it stays on disk and is reported later as UNINTENTIONAL.
            mCrashFile.install(mContext);
            mTerminateFile.uninstall(mContext);
        }
    }

    /**
     * Abnormal abort case. Notes that the match was backgrounded
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (mIsObserving) {
            ContraUtils.log(TAG, "d", "onPause");
            mBackgroundFile.install(mContext);
            mCrashFile.uninstall(mContext);
            mTerminateFile.uninstall(mContext);
        }
    }

    /**
     * No longer an abnormal state; clears the sync connect file.
     */
    public void didStartMatch(){
        // Unlike the lifecycle callbacks, this does not check mIsObserving.
        mSyncConnectFile.uninstall(mContext);
        mCrashFile.install(mContext);
    }

    /**
     * When a match completes (either abort or success, we stop observing etc)
     */
    public void matchDidComplete() {
        ContraUtils.log(TAG, "d", "matchDidComplete");
        resetObserver();
    }

    /**
     * Sets up the object to observe the backgrounding/destroy lifecycle
     * changes for a particular user, tournament, match
     *
     * @param userId String id of the user
     * @param matchId String id of the match
     * @param tournamentPlayerId String id of the player
     */
    public void startObservingMatch(String userId, String matchId, String tournamentPlayerId) {
        // This runs first so files left by an earlier match are deleted. It also sets mIsObserving
        // to false, so the flag must be set to true after it.
        hardResetObserver();

        ContraUtils.log(TAG, "d", "startObservingMatch");
        mUserId = userId;
        mMatchId = matchId;
        mTournamentPlayerId = tournamentPlayerId;
        mIsObserving = true;
        initializeSentinelFiles();
    }

    /**
     * Stops the observation.
     */
    public void stopObservingMatch() {
        mIsObserving = false;
    }

    /**
     * Sets an abnormal abort state.
     *
     * @param type MatchAbortType
     */
    public void setAbnormalAbortType(AbortSentinelFile.MatchAbortType type) {
        mAbnormalAbortType = type;
        // While this file exists, resetObserver keeps all state, so the failure survives until
        // checkForAbortedStates reports it.
        mSyncConnectFile.install(mContext);
    }

    public AbortSentinelFile.MatchAbortType getAbnormalAbortType() {
        return mAbnormalAbortType;
    }

    /**
     * Used to check if a MatchAborted.
     * If so, sends the state to the server
     */
    public void checkForAbortedStates(Context context) {
        ContraUtils.log(TAG, "d", "checkForAbortedStates");
        AbortSentinelFile.MatchAbortType foundAbortType = null;
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        // The order sets priority when several files exist: sync connect, then terminated, then
        // background, then unintentional. Only one state is reported.
        if (AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT)) {
            foundAbortType = AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT;
        } else if (AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.TERMINATED_ABORT)) {
            foundAbortType = AbortSentinelFile.MatchAbortType.TERMINATED_ABORT;
        } else if (AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT)) {
            foundAbortType = AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT;
        } else if (AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT)) {
            foundAbortType = AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT;
        }

        if (foundAbortType != null) {
            ContraUtils.log(TAG, "d","found: " + foundAbortType.toString());
            AbortSentinelFile abs = AbortSentinelFile.getSentinelFileForType(mContext, foundAbortType);
            // the file may be unreadable, in which case there is nothing to report
            if (abs != null) {
                LanravoApplicationDelegate.getReportScoreUtils().abortMatchWithState(mContext, abs.mUserId, abs.mMatchId, foundAbortType);
            }
            // Files are removed even when the found file could not be read, so the same state is
            // not checked again.
            removeAllFiles();
        }
    }

    /**
     * Runs when a match is completed to reset the observer
     */
    public void resetObserver() {
        // A pending sync-connect failure blocks the reset; use hardResetObserver to clear it
        // anyway.
        if (!AbortSentinelFile.exists(mContext, AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT)) {
            hardResetObserver();
        }
    }

    /**
     * Completely resets the observer, ignoring conditions like a failed sync connect kill
     */
    public void hardResetObserver() {
        mAbnormalAbortType = null;
        removeAllFiles();
        stopObservingMatch();
    }

    private void removeAllFiles() {
        ContraUtils.log(TAG, "d", "removeAllFiles");
        mBackgroundFile.uninstall(mContext);
        mCrashFile.uninstall(mContext);
        mSyncConnectFile.uninstall(mContext);
        mTerminateFile.uninstall(mContext);
    }
}
