/*
 * Builds the fragment from a Match, an optional player list and a flag, all passed as arguments.
 * onCreateView joins the player names with the versus string, then starts the VideoView on the
 * match's replay URL. Playback pauses when the fragment pauses and is stopped when its view is
 * destroyed. Nothing here resumes playback after a pause.
 */
package com.lanravo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a match's recorded replay, under the names of the match's players.
 */
public class WatchReplayFragment extends BaseHomeFragment {

    /**
     * Keys under which newInstance stores its arguments in the Bundle.
     */
    private static final String ARG_MATCH = ".match";
    private static final String ARG_PLAYERS = ".players";
    /**
     * Whether the replay was opened from the saved replays list rather than from a match.
     */
    private static final String ARG_FROM_SAVED_REPLAYS = ".fromSavedReplays";

    private VideoView mVideoView;

    public WatchReplayFragment() {
    }

    /**
     * @param aMatch the match, holding its replay URL and its players
     */
    public static WatchReplayFragment newInstance(Match aMatch, boolean aFromSavedReplays) {
        // A null player list makes onCreateView fall back to the match's own players.
        return newInstance(null, aMatch, aFromSavedReplays);
    }

    /**
     * @param aPlayers the players to name, in place of the match's own list
     */
    public static WatchReplayFragment newInstance(ArrayList<Player> aPlayers, Match aMatch, boolean aFromSavedReplays) {
        WatchReplayFragment fragment = new WatchReplayFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MATCH, aMatch);
        // A null list is stored as null, which is what onCreateView tests for.
        args.putParcelableArrayList(ARG_PLAYERS, aPlayers);
        args.putBoolean(ARG_FROM_SAVED_REPLAYS, aFromSavedReplays);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_replay, container, false);
        // The match argument is required, since both the player fallback and the video URL read
        // from it.
        Match match = getArguments().getParcelable(ARG_MATCH);
        List<Player> players = getArguments().getParcelableArrayList(ARG_PLAYERS);
        if (players == null) {
            players = match.getPlayers();
        }

        StringBuilder names = new StringBuilder();
        // With no players at all, the names text stays empty.
        if (players != null) {
            for (Player player : players) {
                // The separator goes before every name except the first, so players A, B, C give
                // "A<versus>B<versus>C".
                if (names.length() > 0) {
                    names.append(getString(R.string.skz_watch_replay_versus));
                }
                names.append(player.getName());
            }
        }
        TextView playersText = byId(view, R.id.skz_watch_replay_players);
        playersText.setText(names);

        mVideoView = byId(view, R.id.skz_watch_replay_video);
        // getReplayUrl must be non-null here, because Uri.parse rejects null.
        mVideoView.setVideoURI(Uri.parse(match.getReplayUrl()));
        mVideoView.start();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only paused, not stopped, while the view still exists.
        mVideoView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player once the view goes away; mVideoView is not touched after this.
        mVideoView.stopPlayback();
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_watch_replay_title);
    }
}
