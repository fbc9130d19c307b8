package com.lanravo.model;

/**
 * The analytics identity of a user and its token, read from the server JSON (id, token).
 */
public class CognitoIdentity {

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    private String id;
    private String token;
}
