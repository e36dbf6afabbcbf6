/*
 * Access and refresh tokens as returned by login and refresh, under the keys accessToken and
 * refreshToken.
 */
package com.FennoVex.conciergerie.network;

public class TokenPair {
    private final String accessToken;
    private final String refreshToken;

    public TokenPair(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
