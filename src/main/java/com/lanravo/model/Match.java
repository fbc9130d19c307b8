package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A match of a tournament, read from the server JSON (id, players, rules, record_replay,
 * matchmaker_match_id, connect_token, num_players, completed, replay_url). It travels to the game activity as
 * an Intent extra, and is stored as the pending match.
 */
public class Match implements Parcelable {

    /**
     * The JavaScript side hands over the match record it got from the server.
     */
    public static Match createFromReadableMap(ReadableMap aMatch) {
        return ReadableMapJson.toModel(aMatch, Match.class);
    }

    public String getId() {
        return id;
    }

    /**
     * The token the sync client connects with in a synchronous match; null or "" when there is
     * none.
     */
    public String getConnectToken() {
        return connectToken;
    }

    public String getMatchmakerMatchId() {
        return matchmakerMatchId;
    }

    /**
     * The number of players the match is for, which can be more than the players that joined so
     * far.
     */
    public int getNumPlayers() {
        return numPlayers;
    }

    public List<Player> getPlayers() {
        return players;
    }

    /**
     * The player of this match that belongs to the given user, or null when the user or the
     * players are missing or the user does not play in this match.
     */
    public Player getPlayerByUser(User aUser) {
        if (aUser == null || aUser.getId() == null || players == null) {
            return null;
        }
        for (Player player : players) {
            if (aUser.getId().equals(player.getUserId())) {
                return player;
            }
        }
        return null;
    }

    /**
     * Where the recorded replay of this match can be watched; null when there is none.
     */
    public String getReplayUrl() {
        return replayUrl;
    }

    public boolean getRecordReplay() {
        return recordReplay;
    }

    /**
     * True once every player of the match has a score on the server.
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Never null: a match without rules gives an empty list.
     */
    public Iterable<Tournament.Rule> getRules() {
        return rules != null ? rules : new ArrayList<Tournament.Rule>();
    }

    @Override
    public String toString() {
        return "Match{" +
                "id=" + id +
                ",matchmakerMatchId=" + matchmakerMatchId +
                ",numPlayers=" + numPlayers +
                ",players=" + players +
                ",recordReplay=" + recordReplay +
                ",completed=" + completed +
                "}";
    }

    public Match() {
        super();
    }

    /**
     * Mirrors writeToParcel field for field. The lists come back as ArrayLists, null stays null.
     */
    protected Match(Parcel in) {
        id = in.readString();
        matchmakerMatchId = in.readString();
        connectToken = in.readString();
        replayUrl = in.readString();
        numPlayers = in.readInt();
        recordReplay = in.readByte() != 0;
        completed = in.readByte() != 0;
        players = in.createTypedArrayList(Player.CREATOR);
        rules = in.createTypedArrayList(Tournament.Rule.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(matchmakerMatchId);
        dest.writeString(connectToken);
        dest.writeString(replayUrl);
        dest.writeInt(numPlayers);
        dest.writeByte((byte) (recordReplay ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeTypedList(players);
        dest.writeTypedList(rules);
    }

    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    private String id;
    private String matchmakerMatchId;
    private String connectToken;
    private String replayUrl;
    private int numPlayers;
    private boolean recordReplay;
    private boolean completed;
    private List<Player> players;
    private List<Tournament.Rule> rules;
}
