package com.lanravo.model;

import java.util.List;

/**
 * A group of tournaments of one type (such as "Z" or "CASH"), read from the server JSON (type,
 * tournaments).
 */
public class TournamentCategory {

    public String getType() {
        return type;
    }

    public List<Tournament> getTournaments() {
        return tournaments;
    }

    private String type;
    private List<Tournament> tournaments;
}
