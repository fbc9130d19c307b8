/*
 * Reports a match result or an abort to the server through UserApi, with a retry dialog, a delayed
 * loading indicator and a persisted pending match so an unreported result can be found later. The
 * public abort and submit overloads build a MatchPatch and hand it to the inner MatchManager.
 * MatchManager derives a transaction id, sends updateScore and routes the outcome back to the main
 * thread. Static flags track whether scores are reported and whether a check fetch is running;
 * setPendingMatch, clearPendingMatch, fetchScores and checkMatchScores move areScoresReported
 * between states. mIsPostingMatchScore tells callers a report is still in flight or waiting on a
 * retry.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Singleton
public class ReportScoreManager {
    private static final String TAG = "REPORT_SCORE_UTILS";
    private static final String FINISHED = "FINISHED";
    private static final String ABORTED = "ABORTED";

    /**
     * Static, so shared by every instance; true until setPendingMatch marks a result as
     * outstanding.
     */
    private static boolean areScoresReported = true;
    /**
     * Keeps fetchSyncScores from starting a second getMatch while one is still running.
     */
    private static boolean isFetchPending = false;

    public static abstract class ReportScoreListener {
        public void onReportResult(HashMap result) { }
        public void onUserCancel() { }
        public void onScoresReported() { }
    }

    /**
     * Filled in by injection; the injected constructor leaves these fields for the factory to set.
     */
    @Inject
    @NonNull
    UserApi mUserApi;
    /**
     * A Provider, so the current activity is looked up each time a dialog or indicator is needed
     * instead of being fixed at injection.
     */
    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;
    @Inject
    @NonNull
    DeviceUtils mDeviceUtils;
    /**
     * Inner instance that reads and writes this manager's mIsPostingMatchScore and injected
     * fields.
     */
    private MatchManager mMatchManager = new MatchManager();

    private boolean mIsPostingMatchScore;

    @Inject
    ReportScoreManager() {
    }

    public void abort(User user, Match match) {
        abort(user, match, null);
    }

    public void abort(User user, Match match, ReportScoreListener listener) {
        abort(user, match, listener, 0);
    }

    /**
     * A negative duration, as abortMatchWithState passes, means no loading indicator and, on
     * failure, no retry dialog (see MatchManager).
     */
    public void abort(User user, Match match, ReportScoreListener listener, int duration) {
        abort(user, match, listener, duration, AbortSentinelFile.MatchAbortType.INTENTIONAL_ABORT);
    }

    public void abort(User user, Match match, ReportScoreListener listener, int duration, AbortSentinelFile.MatchAbortType abortState) {
        // A null abort type falls back to an intentional abort instead of failing on toString
        // below.
        if (abortState == null) {
            abortState = AbortSentinelFile.MatchAbortType.INTENTIONAL_ABORT;
        }

        UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = ABORTED;
        patch.abort_state = abortState.toString();

        // Aborts pass no score, so the transaction id uses ABORT in its score slot.
        mMatchManager.submit(user, match, patch, null, listener, duration);

        ContraUtils.log(TAG, "d", "abort: patch.abort_state: " + patch.abort_state);
    }

    public void submit(User user, Match match, BigDecimal score) {
        submit(user, match, score, null);
    }

    public void submit(User user, Match match, BigDecimal score, ReportScoreListener listener) {
        submit(user, match, score, listener, 0);
    }

    public void submit(User user, Match match, BigDecimal score, ReportScoreListener listener, int duration) {
        UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = FINISHED;
        patch.score = score;
        // Unlike aborts, a finished result also carries the matchmaker match id.
        patch.matchmakerMatchId = match.getMatchmakerMatchId();


        mMatchManager.submit(user, match, patch, score, listener, duration);
    }

    public boolean isPostingMatchScore() {
        return mIsPostingMatchScore;
    }

    /**
     * Marks scores as unreported and persists the current user and match, which
     * abortMatchWithState later reads back.
     */
    public void setPendingMatch(Context context) {
        areScoresReported = false;

        User user = LanravoUserPreferences.instance(context).getUser();
        Match match = LanravoContext.getCurrentMatch();

        String pendingMatchMessage = String.format(Locale.getDefault(), "setPendingMatch called: User: %s | Match: %s",
                (user == null ? "null" : user.toString()), (match == null ? "null" : match.toString()));
        ContraUtils.log(TAG, "d", pendingMatchMessage);

        LanravoPreferences.instance().setPendingMatch(user, match);
    }

    /**
     * The flag is set before the preferences check, so scores count as reported even when nothing
     * could be cleared.
     */
    public void clearPendingMatch() {
        areScoresReported = true;

        if (LanravoPreferences.instance() == null) {
            ContraUtils.log(TAG, "e", "clearPendingMatch failed: LanravoPreferences not found");
            return;
        }

        LanravoPreferences.instance().setPendingMatch(null, null);
    }

    /**
     * Aborts only the stored pending match, and only if both ids equal the ones given; a different
     * match is logged and left alone. The -1 duration means a failure shows no dialog and just
     * stores the pending match again.
     */
    public void abortMatchWithState(Context context, String userId, String matchId, AbortSentinelFile.MatchAbortType abortState) {
        ContraUtils.log(TAG, "d", "abortMatchWithState: " + abortState.toString());
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
        if (LanravoPreferences.instance() == null) {
            lanravoPreferences = LanravoPreferences.instance(context);
        }
        Pair<User, Match> pendingMatchData = lanravoPreferences.getPendingMatch();

        if (pendingMatchData == null) {
            ContraUtils.log(TAG, "d", "abortMatchWithState: MatchNotFound: No Match aborted");
            return;
        }

        User user = pendingMatchData.first;
        Match match = pendingMatchData.second;

        if (user.getId().equals(userId) && match.getId().equals(matchId)) {
            abort(user, match, null, -1, abortState);
        } else {
            ContraUtils.log(TAG, "d", String.format(
                    "abortMatchWithState: userId and/or matchId do not match data stored from pending match %s vs %s AND %s vs %s",
                    user.getId(), userId, match.getId(), matchId));
        }
    }

    public boolean areScoresReported() {
        return areScoresReported;
    }

    public void fetchSyncScores(Context context) {
        // Runs only while a result is outstanding and no earlier fetch is still running.
        if (!areScoresReported && !isFetchPending) {
            fetchScores(context);
        }
    }

    private void fetchScores(Context context) {
        User user = LanravoUserPreferences.instance(context).getUser();
        Match match = LanravoContext.getCurrentMatch();

        // With nothing to check, the flag is set to reported, so repeated calls stop trying.
        if (match == null || match.getPlayerByUser(user) == null) {
            ContraUtils.log(TAG, "d", String.format(Locale.getDefault(), "fetchScores: Unable to fulfill request: %s",
                    (match == null ? "Match Not Found" : "Player Not Found In Match")));

            areScoresReported = true;

            return;
        }

        // Set before the call and cleared in both callbacks; on failure areScoresReported stays
        // false, so the next fetchSyncScores tries again.
        isFetchPending = true;

        mUserApi.getMatch(user.getId(), match.getId(), new retrofit.Callback<Match>() {
            @Override
            public void success(Match match, retrofit.client.Response response) {
                isFetchPending = false;
                checkMatchScores(match);
            }

            @Override
            public void failure(RetrofitError error) {
                isFetchPending = false;
            }
        });
    }


    private void checkMatchScores(Match match) {
        List<Player> players = match.getPlayers();
        // An empty or partial player list (size not equal to getNumPlayers) leaves the flag
        // unchanged, so a later fetch checks again.
        if (players == null || players.size() == 0 || players.size() != match.getNumPlayers()) {
            return;
        }

        // Reported only once the server's match is completed; otherwise the flag stays false.
        areScoresReported = match.isCompleted();
    }

    /**
     * Manages the request to report a user's score along with the related logging and UI updates
     */
    private class MatchManager {
        private static final String SUBMIT = "SUBMIT";
        private static final String ABORT = "ABORT";
        private static final String LAST_SCORE_STRING = "lastScoreString";
        /**
         * Set when either callback arrives, so a delayed loading indicator that fires afterwards
         * is skipped.
         */
        private boolean mHasReported;

        private void submit(final User user, final Match match, final UserApi.MatchPatch patch, final BigDecimal score, final ReportScoreListener listener, final int delay) {
            // Reset on each attempt, including retries from the dialog.
            mHasReported = false;
            mIsPostingMatchScore = true;

            final Player p = match.getPlayerByUser(user);
            // No player for this user means no request is sent; the call goes straight to the
            // failure path.
            if (p == null) {
                onFailure(user, match, patch, score, listener, delay);
                return;
            }

            // The same inputs always give the same id, so a retry resends the identical
            // transaction. Example: match m1, player p7, score 120 gives
            // SUBMIT-m1-p7-120-FINISHED; an abort gives SUBMIT-m1-p7-ABORT-ABORTED.
            final String transactionId = String.format(Locale.getDefault(), "%s-%s-%s-%s-%s", SUBMIT, match.getId(), p.getId(), (patch.score == null ? ABORT : patch.score), patch.state);
            updateScore(user, match, patch, score, listener, delay, transactionId, p);
        }

        private void updateScore(final User user, final Match match, final UserApi.MatchPatch patch, final BigDecimal score, final ReportScoreListener listener, final int delay, String transactionId, final Player p) {
            showHideLoadingIndicator(true, delay);
            mUserApi.updateScore(user.getId(), match.getId(), p.getId(), transactionId, patch, new Callback<HashMap>() {
                @Override
                public void success(final HashMap match, Response response) {
                    mHasReported = true;
                    mIsPostingMatchScore = false;

                    // Adds the submitted score, null for aborts, to the server's response map
                    // before listeners see it.
                    match.put(LAST_SCORE_STRING, patch.score);

                    // Success removes the stored pending match, so abortMatchWithState no longer
                    // finds it.
                    LanravoPreferences.instance().setPendingMatch(null, null);

                    AbortObserver.getInstance().hardResetObserver();

                    // Hiding the indicator and calling the listener are moved onto the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showHideLoadingIndicator(false);
                            onSuccess(match, listener);
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    mHasReported = true;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showHideLoadingIndicator(false);
                            onFailure(user, match, patch, score, listener, delay);
                        }
                    });
                }
            });
        }

        private void onSuccess(HashMap match, ReportScoreListener listener) {
            AbortObserver.getInstance().matchDidComplete();
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(AbortObserver.getInstance());

            if (listener != null) {
                listener.onReportResult(match);
            }
        }

        private void onFailure(final User user, final Match match, final UserApi.MatchPatch patch, final BigDecimal score, final ReportScoreListener listener, final int delay) {
            // Non-negative delays offer a retry dialog that keeps the posting flag set until it is
            // dismissed; negative delays end posting at once.
            if (delay >= 0) {
                showRetryDialog(user, match, patch, score, listener, delay);
            } else {
                mIsPostingMatchScore = false;
            }

            // A null result tells the listener the report did not go through, whether or not a
            // retry follows.
            if (listener != null) {
                listener.onReportResult(null);
            }

            // Stores the match as pending again, so it can still be aborted or checked later.
            LanravoPreferences.instance().setPendingMatch(user, match);
        }

        private void showRetryDialog(final User user, final Match match, final UserApi.MatchPatch patch, final BigDecimal score, final ReportScoreListener listener, final int delay) {
            String retryMsg = "Uh oh! Doesn't look like that worked. " +
                    "You have less than an hour to submit your score.\n\n" +
                    "Retry when you are connected to the internet.";

            // Built on HomeActivity but shown through the current activity's UI thread below.
            final AlertDialog dialog = new AlertDialog.Builder(HomeActivity.getHomeActivity())
                    .setMessage(retryMsg)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Retries with the same patch and delay, so the transaction id is
                            // unchanged.
                            mMatchManager.submit(user, match, patch, score, listener, delay);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mIsPostingMatchScore = false;
                        }
                    })
                    .create();

            // Taps outside do not close it; closing it any other way runs the dismiss listener
            // above.
            dialog.setCanceledOnTouchOutside(false);

            Activity findActivity = mActivity.get();

            if (findActivity != null) {
                findActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            } else {
                // With no current activity the dialog is never shown, so posting is marked
                // finished here instead of in onDismiss.
                mIsPostingMatchScore = false;
            }
        }

        private void showHideLoadingIndicator(boolean show) {
            // Only an AppCompatActivity host has the support fragment manager the progress dialog
            // needs; any other host shows and hides nothing.
            if (mActivity.get() == null || !(mActivity.get() instanceof AppCompatActivity)) {
                return;
            }
            AppCompatActivity activity = (AppCompatActivity) mActivity.get();

            if (show) {
                ProgressModalDialog.show(activity.getSupportFragmentManager());
            } else {
                ProgressModalDialog.dismiss(activity.getSupportFragmentManager());
            }
        }

        /**
         * Hiding is immediate. Showing waits delay milliseconds and then shows only if no response
         * has arrived, so fast responses never flash the indicator. A delay of 0 still posts,
         * showing it on the next main-loop pass.
         */
        private void showHideLoadingIndicator(boolean show, int delay) {
            if (!show) {
                showHideLoadingIndicator(false);
            } else {
                // A negative delay means a background report with no indicator at all.
                if (delay < 0) {
                    return;
                }

               new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mHasReported) {
                            showHideLoadingIndicator(true);
                        }
                    }
                }, delay);
            }
        }
    }
}
