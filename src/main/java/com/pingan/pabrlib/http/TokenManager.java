/*
 * Process-wide singleton, created eagerly, that holds the check's token and mints request ids.
 */
package com.pingan.pabrlib.http;

import java.util.UUID;

/**
 * Token of the current check and a new id for each request.
 */
public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();
    private String token;

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public String getRequestId() {
        // Returns a fresh random UUID string on every call.
        return UUID.randomUUID().toString();
    }

    public String getToken() {
        return token;
    }
}
