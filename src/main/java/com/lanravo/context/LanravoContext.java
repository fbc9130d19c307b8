package com.lanravo.context;

import android.content.Intent;

import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

/**
 * The state of the running SDK that is not stored: the match being played with its tournament
 * (set when a match is joined, cleared when it ends) and the screen-capture permission that
 * replays record with.
 */
public class LanravoContext {

    private static Match mCurrentMatch;
    private static Tournament mCurrentTournament;

    private static int mReplayResultCode;
    private static Intent mReplayResultData;

    private LanravoContext() {
    }

    /**
     * Null when no match is in progress.
     */
    public static synchronized Match getCurrentMatch() {
        return mCurrentMatch;
    }

    /**
     * The tournament of the current match; null when no match is in progress.
     */
    public static synchronized Tournament getCurrentTournament() {
        return mCurrentTournament;
    }

    public static synchronized void setCurrentMatch(Tournament aTournament, Match aMatch) {
        mCurrentTournament = aTournament;
        mCurrentMatch = aMatch;
    }

    /**
     * Clears the match and its tournament.
     */
    public static synchronized void clearCurrentMatch() {
        mCurrentMatch = null;
        mCurrentTournament = null;
    }

    /**
     * Keeps the result of the screen-capture permission prompt for the replay recorder.
     */
    public static synchronized void setReplayPermissions(int aResultCode, Intent aResultData) {
        mReplayResultCode = aResultCode;
        mReplayResultData = aResultData;
    }

    public static synchronized int getReplayResultCode() {
        return mReplayResultCode;
    }

    /**
     * Null until the screen-capture permission was given.
     */
    public static synchronized Intent getReplayResultData() {
        return mReplayResultData;
    }
}
