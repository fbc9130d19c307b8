package com.lanravo.push;

/**
 * The body of a push-token registration: {"token": "..."}.
 */
public class PushToken {
    public final String token;

    public PushToken(String aToken) {
        token = aToken;
    }
}
