/*
 * Builds a read-only view of a match participant from either a Player or a User. It marks whether
 * that participant is the signed-in user by comparing against the stored current user id, and
 * orders participants by their numeric player match id. LanravoPreferences must already have been
 * set up with a context, as the activities' onCreate do, before either constructor runs.
 */
package com.lanravo;

import android.support.annotation.NonNull;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;

public class LanravoPlayer implements Comparable<LanravoPlayer> {

    private String userId;
    private String userName;
    private String avatarUrl;
    private String flagUrl;
    private String playerMatchId;
    private boolean isCurrentPlayer;

    public LanravoPlayer(@NonNull Player player) {
        String currentUserId = LanravoPreferences.instance().getCurrentUserId();
        userId = player.getUserId();
        userName = player.getName();
        avatarUrl = player.getAvatarUrl();
        flagUrl = player.getFlagUrl();
        playerMatchId = player.getId();
        // A null stored user id makes this false.
        isCurrentPlayer = (currentUserId != null && currentUserId.equals(player.getUserId()));
    }

    LanravoPlayer(User user) {
        // A null user leaves every string field null and isCurrentPlayer false.
        if (user == null) {
            return;
        }

        Match match = LanravoContext.getCurrentMatch();
        String currentUserId = LanravoPreferences.instance().getCurrentUserId();

        this.userId = user.getId();
        this.userName = user.getUsername();
        this.avatarUrl = user.getAvatarUrl();
        this.flagUrl = user.getFlagUrl();
        // Outside a match the id is an empty string, which compareTo cannot parse, so such a
        // player compares equal to every other.
        this.playerMatchId = match != null ? match.getPlayerByUser(user).getId() : "";
        this.isCurrentPlayer = (currentUserId != null && currentUserId.equals(user.getId()));
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getPlayerMatchId() {
        return playerMatchId;
    }

    public boolean isCurrentPlayer() {
        return isCurrentPlayer;
    }

    @Override
    public int compareTo(@NonNull LanravoPlayer lanravoPlayer) {
        long thisPlayerMatchId = 0;
        long otherPlayerMatchId = 0;

        // If either id is not a base-10 long, including null or empty, the pair counts as equal.
        try {
            thisPlayerMatchId = Long.parseLong(this.playerMatchId);
            otherPlayerMatchId = Long.parseLong(lanravoPlayer.playerMatchId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }

        // Players with the same match id sort as equal
        if (thisPlayerMatchId - otherPlayerMatchId == 0) {
            return 0;
        }
        else {
            // The difference is reduced to its sign: for ids "12" and "7", 12 - 7 = 5, which gives
            // 1.
            return thisPlayerMatchId - otherPlayerMatchId > 0 ? 1 : -1;
        }
    }
}
