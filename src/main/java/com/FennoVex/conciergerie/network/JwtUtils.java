/*
 * Reads claims from a JWT payload by Base64url-decoding the middle segment and parsing it as JSON,
 * without checking the signature.
 */
package com.FennoVex.conciergerie.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JwtUtils {
    /**
     * Returns "iat" in milliseconds, or 0 when the token is malformed, lacks the claim or
     * overflows on the seconds-to-milliseconds conversion.
     */
    static long issuedAtMillis(String token) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length != 3) {
                return 0L;
            }
            byte[] decoded = Base64.decode(parts[1], Base64.URL_SAFE);
            return Math.multiplyExact(new JSONObject(new String(decoded, StandardCharsets.UTF_8)).getLong("iat"), 1000L);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    public static boolean isExpired(String token) {
        try {
            // Le JWT est au format : Header.Payload.Signature
            String[] chunks = token.split("\\.");
            if (chunks.length != 3) return true;

            // On décode la partie centrale (le Payload)
            byte[] decodedBytes = Base64.decode(chunks[1], Base64.URL_SAFE);
            String payloadString = new String(decodedBytes, StandardCharsets.UTF_8);

            JSONObject payload = new JSONObject(payloadString);
            // A missing or non-numeric "exp" throws and lands in the catch below, so it is
            // reported as expired.
            long exp = payload.getLong("exp"); // Récupère la date d'expiration (en secondes)
            // With exp = 1000 and now = 1000 the test below is false; the token counts as expired
            // only once now exceeds exp.
            long now = System.currentTimeMillis() / 1000L; // Récupère l'heure actuelle (en secondes)

            // Si la date d'expiration est plus petite que l'heure actuelle, c'est expiré !
            return exp < now;
        } catch (Exception e) {
            return true; // En cas d'erreur, on considère qu'il est expiré
        }
    }
}
