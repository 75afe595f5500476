package com.evleren.app.Firebase;

import standin.token.TokenService;

/**
 * Gets the Firebase access token from the token service.
 */
public class firebase_token {

    /**
     * Passes straight through to TokenService. Nothing is cached here.
     */
    public String getAccessToken() {
        return TokenService.getAccessToken();
    }

}
