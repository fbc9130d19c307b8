package com.lanravo.model;

/**
 * A Ticketz prize a user can claim, read from the server JSON (id).
 */
public class TicketzPrize {

    public String getId() {
        return id;
    }

    private String id;
}
