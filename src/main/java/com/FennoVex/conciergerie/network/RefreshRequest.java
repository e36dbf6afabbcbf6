/*
 * Request body that Gson serializes with the refresh token under the key "refreshToken".
 */
package com.FennoVex.conciergerie.network;

import com.google.gson.annotations.SerializedName;

public class RefreshRequest {
    @SerializedName("refreshToken")
    String refreshToken;

    public RefreshRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
