/*
 * Persists the session as one AES-GCM encrypted JSON blob in private SharedPreferences, with the
 * key held in the Android Keystore, and migrates plaintext tokens left in the older preferences
 * file. load reads the sealed blob or migrates legacy data, and falls back to an empty State on
 * any failure; save re-encrypts the whole State on every call; clear wipes both files. Legacy data
 * is deleted whenever it is found, so plaintext tokens do not linger.
 */
package com.FennoVex.conciergerie.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.FennoVex.conciergerie.network.OfflineAccess.Anchor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionVault {
    /**
     * LEGACY holds plaintext keys; SEALED holds the single encrypted entry under SESSION.
     */
    static final String LEGACY = "auth_prefs";
    static final String SEALED = "secure_session";
    private static final String SESSION = "session";
    private static final String ALIAS = "myconciergerie_session_aes_gcm_v1";
    private static final String ACCESS = "access_token";
    private static final String REFRESH = "refresh_token";
    private static final String USER_ID = "user_id";
    /**
     * GCM nonce length; the cipher generates the nonce, and save checks that it has this size.
     */
    private static final int IV_BYTES = 12;
    private final SharedPreferences encrypted;
    private final SharedPreferences legacy;

    SessionVault(Context context) {
        encrypted = context.getSharedPreferences(SEALED, Context.MODE_PRIVATE);
        legacy = context.getSharedPreferences(LEGACY, Context.MODE_PRIVATE);
    }

    /**
     * Never throws: any read, decrypt, migration or removal failure is logged and reported as an
     * empty State.
     */
    State load() {
        try {
            String sealed = encrypted.getString(SESSION, null);
            if (sealed != null) {
                // Legacy entries are removed after a successful decrypt too, so stale plaintext
                // does not survive next to the sealed copy.
                State state = decrypt(sealed);
                removeLegacy();
                return state;
            }

            String oldAccess = legacy.getString(ACCESS, null);
            String oldRefresh = legacy.getString(REFRESH, null);
            // Legacy tokens migrate only as a complete non-empty pair. A user id of 0 or less
            // becomes null, and no anchor is set, so SessionManager derives one from the token.
            if (oldAccess != null && !oldAccess.isEmpty() &&
                    oldRefresh != null && !oldRefresh.isEmpty()) {
                int savedId = legacy.getInt(USER_ID, 0);
                State migrated = new State(
                        new TokenPair(oldAccess, oldRefresh),
                        savedId > 0 ? savedId : null,
                        null,
                        0
                );
                // Saving before removing means a failed save leaves the legacy copy for another
                // attempt at the next start.
                save(migrated);
                removeLegacy();
                return migrated;
            }
            // An incomplete legacy pair is discarded.
            removeLegacy();
        } catch (Exception error) {
            Log.w("SessionVault", "Could not open the saved session");
        }
        return new State(null, null, null, 0);
    }

    /**
     * Requires non-null tokens. A null user id yields no positive id on reload. Encryption, JSON
     * or commit failures surface as IllegalStateException, which SessionManager.store catches.
     */
    void save(State state) {
        try {
            JSONObject payload = new JSONObject()
                    .put(ACCESS, state.tokens().getAccessToken())
                    .put(REFRESH, state.tokens().getRefreshToken())
                    .put(USER_ID, state.userId())
                    .put("offline_warning_hour", state.warningHour());
            // Anchor fields are written only when an anchor exists; decrypt reads a missing or 0
            // verified_at as no anchor.
            if (state.anchor() != null) {
                payload.put("verified_at", state.anchor().wallTime())
                        .put(
                                "verified_elapsed",
                                state.anchor().elapsedTime()
                        )
                        .put("verified_boot", state.anchor().bootCount());
            }

            // Because the key requires randomized encryption, the cipher picks its own IV, which
            // is read back and stored ahead of the ciphertext.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(true));
            byte[] iv = cipher.getIV();
            if (iv.length != IV_BYTES) {
                throw new GeneralSecurityException("Unexpected IV size");
            }
            byte[] data = cipher.doFinal(payload.toString()
                    .getBytes(StandardCharsets.UTF_8));
            // Layout: the 12-byte IV, then the ciphertext with its 16-byte tag appended, all
            // Base64-encoded without line breaks.
            byte[] blob = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, blob, iv.length, data.length);
            // commit instead of apply writes to disk before returning and reports failure.
            boolean stored = encrypted.edit()
                    .putString(SESSION, Base64.encodeToString(blob, Base64.NO_WRAP))
                    .commit();
            if (!stored) {
                throw new IllegalStateException("Session could not be saved");
            }
        } catch (GeneralSecurityException | JSONException error) {
            throw new IllegalStateException("Session encryption failed", error);
        }
    }

    /**
     * Legacy data is removed first; if either removal fails, IllegalStateException is thrown.
     */
    void clear() {
        removeLegacy();
        if (!encrypted.edit().clear().commit()) {
            throw new IllegalStateException("Session could not be removed");
        }
    }

    private void removeLegacy() {
        // Skips the write when the legacy file is already empty.
        if (!legacy.getAll().isEmpty() && !legacy.edit().clear().commit()) {
            throw new IllegalStateException("Legacy session could not be removed");
        }
    }

    private State decrypt(String sealed) throws
            GeneralSecurityException, JSONException {
        byte[] blob = Base64.decode(sealed, Base64.NO_WRAP);
        // The blob must be longer than the IV plus the 128-bit tag, so it holds at least one byte
        // of ciphertext.
        if (blob.length <= IV_BYTES + 16) {
            throw new GeneralSecurityException("Invalid stored session");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // With create false, a missing key makes decryption fail instead of generating a new key
        // that could never read this blob.
        cipher.init(
                Cipher.DECRYPT_MODE,
                key(false),
                new GCMParameterSpec(128, blob, 0, IV_BYTES)
        );
        // doFinal verifies the GCM tag, so altered bytes or the wrong key throw instead of
        // returning data.
        JSONObject json = new JSONObject(new String(
                cipher.doFinal(blob, IV_BYTES, blob.length - IV_BYTES),
                StandardCharsets.UTF_8
        ));
        int savedId = json.optInt(USER_ID, 0);
        long verifiedAt = json.optLong("verified_at", 0);
        Anchor anchor = verifiedAt > 0
                ? new Anchor(
                verifiedAt,
                json.optLong("verified_elapsed", 0),
                json.optInt("verified_boot", -1)
        ) : null;
        // getString throws when either token is missing, and load turns that into an empty State.
        return new State(
                new TokenPair(json.getString(ACCESS), json.getString(REFRESH)),
                savedId > 0 ? savedId : null,
                anchor,
                json.optInt("offline_warning_hour", 0)
        );
    }

    /**
     * Returns the existing key under ALIAS; only when create is true does it generate a 256-bit
     * AES key restricted to GCM without padding.
     */
    private SecretKey key(boolean create) throws GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        try {
            store.load(null);
        } catch (IOException error) {
            throw new GeneralSecurityException(error);
        }
        if (store.containsAlias(ALIAS)) {
            return (SecretKey) store.getKey(ALIAS, null);
        }
        if (!create) {
            throw new GeneralSecurityException("Session key unavailable");
        }
        KeyGenerator generator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
        );
        generator.init(new KeyGenParameterSpec.Builder(
                ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        ).setKeySize(256)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build());
        return generator.generateKey();
    }

    /**
     * Everything persisted for a session; tokens, userId and anchor can each be null after load.
     */
    static record State(
            TokenPair tokens,
            Integer userId,
            Anchor anchor,
            int warningHour
    ) {}
}
