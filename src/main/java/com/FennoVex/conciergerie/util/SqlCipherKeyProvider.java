/*
 * Returns a per-database SQLCipher passphrase of 32 random bytes, stored on disk wrapped by an
 * AES-GCM key in the Android Keystore. getKey hashes the name into an identifier shared by the
 * alias and the key file. It then either unwraps the stored file or, when neither file nor
 * database exists, creates the passphrase and writes its wrapped form atomically.
 */
package com.FennoVex.conciergerie.util;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class SqlCipherKeyProvider {
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String ALIAS_PREFIX = "sqlcipher_aes_gcm_v1_";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_SIZE = 256;
    private static final int IV_SIZE = 12;
    private static final int TAG_SIZE = 128;
    private static final int PASSPHRASE_SIZE = 32;

    private SqlCipherKeyProvider() {}

    /**
     * Returns the 256-bit SQLCipher passphrase for the database.
     * Generates it on first run; retrieves it from the Keystore-wrapped file thereafter.
     */
    public static synchronized byte[] getKey(Context ctx, String databaseName) {
        // Rejects names that could leave the key directory or that name a directory entry; a null
        // name throws NullPointerException here.
        if (databaseName.isEmpty() || databaseName.contains("/") || databaseName.contains("\\")
                || databaseName.equals(".") || databaseName.equals("..")) {
            throw new IllegalArgumentException("Invalid database name");
        }
        try {
            String identifier = getIdentifier(databaseName);
            String alias = ALIAS_PREFIX + identifier;
            // The no-backup files directory keeps the wrapped passphrase out of automatic backup.
            File dir = new File(ctx.getNoBackupFilesDir(), "sqlcipher_keys");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create key directory");
            AtomicFile file = new AtomicFile(new File(dir, identifier + ".key"));
            KeyStore ks = KeyStore.getInstance(KEYSTORE);
            ks.load(null);

            // Also checks the .bak file AtomicFile may leave behind, so its content is read back
            // instead of a new passphrase being generated.
            boolean hasEncryptedKey = file.getBaseFile().exists()
                    || new File(file.getBaseFile().getPath() + ".bak").exists();
            if (hasEncryptedKey) {
                SecretKey secretKey = (SecretKey) ks.getKey(alias, null);
                // A key file without its Keystore key cannot be unwrapped, so this fails rather
                // than replacing the file.
                if (secretKey == null) throw new GeneralSecurityException("Database encryption key unavailable");
                return decryptPassphrase(secretKey, file.readFully());
            }
            // A database with no key file could not be opened with a new passphrase, so generation
            // is refused.
            if (ctx.getDatabasePath(databaseName).exists()) {
                throw new GeneralSecurityException("Existing database has no recoverable passphrase");
            }

            SecretKey secretKey = getOrCreateSecretKey(ks, alias);
            byte[] passphrase = new byte[PASSPHRASE_SIZE];
            new SecureRandom().nextBytes(passphrase);
            try {
                writeAtomically(file, encryptPassphrase(secretKey, passphrase));
                return passphrase;
            } catch (IOException | GeneralSecurityException e) {
                // Clears the unsaved passphrase before rethrowing so the secret is not left in
                // memory.
                Arrays.fill(passphrase, (byte) 0);
                throw e;
            }

        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Unable to retrieve SQLCipher passphrase", e);
        }
    }

    /**
     * Reuses an existing alias, for example when the key file is gone but the Keystore entry
     * remains.
     */
    private static SecretKey getOrCreateSecretKey(KeyStore ks, String alias)
            throws GeneralSecurityException {
        if (ks.containsAlias(alias)) {
            return (SecretKey) ks.getKey(alias, null);
        }
        KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
        kg.init(new KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(KEY_SIZE)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(false)
                .setRandomizedEncryptionRequired(true)
                .build());
        return kg.generateKey();
    }

    /**
     * Output is IV, then ciphertext with the 16-byte tag appended: 12 + 32 + 16 = 60 bytes for the
     * passphrase.
     */
    private static byte[] encryptPassphrase(SecretKey key, byte[] passphrase)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        byte[] body = cipher.doFinal(passphrase);
        // The reader splits at a fixed 12-byte offset, so any other IV length is rejected before
        // writing.
        if (iv.length != IV_SIZE) throw new GeneralSecurityException("Unexpected IV size");
        byte[] out = new byte[IV_SIZE + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    private static byte[] decryptPassphrase(SecretKey key, byte[] encrypted)
            throws GeneralSecurityException {
        // TAG_SIZE is in bits, hence the division by 8 to reach 60 bytes.
        if (encrypted.length != IV_SIZE + PASSPHRASE_SIZE + TAG_SIZE / 8) {
            throw new GeneralSecurityException("Invalid encrypted passphrase");
        }
        byte[] iv = Arrays.copyOfRange(encrypted, 0, IV_SIZE);
        byte[] body = Arrays.copyOfRange(encrypted, IV_SIZE, encrypted.length);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_SIZE, iv));
        // doFinal verifies the GCM tag, so a corrupted file throws instead of returning a wrong
        // passphrase.
        return cipher.doFinal(body);
    }

    /**
     * On a write error failWrite discards the partial output, so the previous contents stay in
     * place.
     */
    private static void writeAtomically(AtomicFile file, byte[] bytes) throws IOException {
        FileOutputStream output = file.startWrite();
        try {
            output.write(bytes);
            file.finishWrite(output);
        } catch (IOException e) {
            file.failWrite(output);
            throw e;
        }
    }

    private static String getIdentifier(String databaseName) throws GeneralSecurityException {
        // 32 digest bytes become 43 URL-safe Base64 characters with no padding or line breaks,
        // usable in both file name and alias.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(databaseName.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
