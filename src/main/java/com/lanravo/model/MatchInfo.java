package com.lanravo.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a game is told about the match it is starting: built from the current tournament and
 * match. Its fields are the JSON handed to Unity and Cordova games (plain Gson, so the keys are
 * the field names below).
 */
public class MatchInfo {

    public MatchInfo(Tournament aTournament, Match aMatch) {
        if (aMatch != null) {
            id = aMatch.getId();
            players = aMatch.getPlayers();
            rules = new HashMap<>();
            for (Tournament.Rule rule : aMatch.getRules()) {
                rules.put(rule.getName(), rule.getValue());
            }
        }
        if (aTournament != null) {
            tournamentId = aTournament.getId();
            tournamentName = aTournament.getName();
            cash = aTournament.isCash();
            synchronous = aTournament.isSynchronous();
        }
    }

    /**
     * The match id.
     */
    public String getId() {
        return id;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    private String id;
    private String tournamentId;
    private String tournamentName;
    private boolean cash;
    private boolean synchronous;
    private List<Player> players;
    private Map<String, String> rules;
}
