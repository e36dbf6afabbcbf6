/*
 * Login body, serialized by Gson under the keys email and password.
 */
package com.FennoVex.conciergerie.network;

public class LoginRequest {
    String email;
    String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
