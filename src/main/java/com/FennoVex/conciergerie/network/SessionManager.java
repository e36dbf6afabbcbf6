/*
 * Keeps the signed-in session in memory and mirrors every change into SessionVault, so tokens,
 * user id, offline anchor and warning hour survive restarts. A login runs as beginLogin, then
 * completeLogin with the returned generation, then setCurrentUser once the user is known;
 * cancelLogin or clear abandon it. Every clear bumps sessionGeneration, and callers keep that
 * number or a Snapshot so late results from an earlier session (refreshes, user loads, database
 * access) are refused. State changes are synchronized on the single instance, and two LiveData
 * streams publish session starts and successful online verifications.
 */
package com.FennoVex.conciergerie.network;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.network.OfflineAccess.Anchor;
import com.FennoVex.conciergerie.notifications.RentalReminders;
import com.FennoVex.conciergerie.pojo.User;
import com.FennoVex.conciergerie.sync.BusinessSync;

import java.util.Objects;

/**
 * Single in-memory authority for authentication and the current user.
 */
public class SessionManager {
    private static SessionManager instance;
    /**
     * Immutable copy of the generation and tokens, taken under the lock and handed back to
     * replaceTokens or revokeIfCurrent so they act only if nothing changed since.
     */
    public static final class Snapshot {
        public final long generation;
        public final String accessToken;
        public final String refreshToken;

        private Snapshot(
                long generation,
                String accessToken,
                String refreshToken
        ) {
            this.generation = generation;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }
    }

    private final Context appContext;
    private final SessionVault vault;
    /**
     * Holds the generation of a session with a known user, or null when there is none; postValue
     * lets any thread update it.
     */
    private final MutableLiveData<Long> activeSession;
    /**
     * Receives the wall-clock time of each accepted setCurrentUser.
     */
    private final MutableLiveData<Long> onlineVerification =
            new MutableLiveData<>();
    /**
     * Read once at construction and stamped into every Anchor made by now().
     */
    private final int bootCount;
    private TokenPair tokens;
    private Integer currentUserId;
    private Anchor offlineAnchor;
    /**
     * Persisted result of the last OfflineAccess.warningHour call that produced a warning; back to
     * 0 after login, verification or clear.
     */
    private int warningHour;
    private long writeRevision;
    /**
     * True between beginLogin and completeLogin or cancelLogin; while set, credentials are hidden
     * and no snapshot matches.
     */
    private boolean loginPending;
    private long sessionGeneration;
    private User currentUser;

    SessionManager(Context context) {
        appContext = context.getApplicationContext();
        vault = new SessionVault(appContext);
        SessionVault.State state = vault.load();
        tokens = state.tokens();
        currentUserId = state.userId();
        bootCount = readBootCount(appContext);
        offlineAnchor = state.anchor();
        warningHour = state.warningHour();
        // A saved session without an anchor gets one from the access token's issued-at time, with
        // elapsed time 0 and boot count -1 because neither is known for that moment; a token with
        // no usable issued-at leaves the anchor null.
        if (offlineAnchor == null && tokens != null) {
            long issuedAt =
                    JwtUtils.issuedAtMillis(tokens.getAccessToken());
            if (issuedAt > 0) {
                offlineAnchor = new Anchor(issuedAt, 0, -1);
            }
        }
        // sessionGeneration is still 0 here, so observers see 0 for a restored session with a user
        // id and null otherwise.
        activeSession = new MutableLiveData<>(currentUserId != null
                ? sessionGeneration : null);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public synchronized Snapshot snapshot() {
        return new Snapshot(
                sessionGeneration,
                getAccessToken(),
                getRefreshToken()
        );
    }

    /**
     * Wipes any previous session first, so the returned generation belongs only to this login
     * attempt.
     */
    public synchronized long beginLogin() {
        clear();
        loginPending = true;
        return sessionGeneration;
    }

    public synchronized boolean completeLogin(
            long generation, TokenPair freshTokens
    ) {
        // Rejects a login that was cancelled, superseded by a clear, or answered with a missing or
        // empty token.
        if (!loginPending || generation != sessionGeneration ||
                !validTokens(freshTokens)) {
            return false;
        }
        // The user id stays null until setCurrentUser, the anchor starts now and the warning hour
        // at 0; if persisting fails, loginPending stays true so the attempt can still be
        // cancelled.
        if (!store(freshTokens, null, now(), 0)) return false;
        loginPending = false;
        return true;
    }

    /**
     * Only the attempt that owns the current generation can cancel; an older attempt calling late
     * changes nothing.
     */
    public synchronized void cancelLogin(long generation) {
        if (loginPending && generation == sessionGeneration) {
            clear();
        }
    }

    /**
     * Both tokens must be non-null and non-empty; TokenRefreshService.classify uses the same rule.
     */
    static boolean validTokens(TokenPair pair) {
        return pair != null && pair.getAccessToken() != null
                && !pair.getAccessToken().isEmpty()
                && pair.getRefreshToken() != null
                && !pair.getRefreshToken().isEmpty();
    }

    /**
     * Saves to the vault first and updates memory only afterwards, so a failed save (SessionVault
     * throws IllegalStateException) leaves the in-memory session as it was. currentUserId is never
     * set here; setCurrentUser does that.
     */
    private boolean store(
            TokenPair freshTokens,
            Integer userId,
            Anchor anchor,
            int warning
    ) {
        try {
            vault.save(new SessionVault.State(
                    freshTokens,
                    userId,
                    anchor,
                    warning
            ));
            tokens = freshTokens;
            offlineAnchor = anchor;
            warningHour = warning;
            return true;
        } catch (IllegalStateException error) {
            Log.w("SessionManager", "Could not persist the local session");
            return false;
        }
    }

    public synchronized boolean replaceTokens(
            Snapshot expected,
            TokenPair replacement
    ) {
        // Compare-and-set: a refresh started under tokens that were replaced or cleared in the
        // meantime cannot overwrite the newer ones. User, anchor and warning hour carry over
        // unchanged.
        if (!matches(expected) || !validTokens(replacement)) return false;
        return store(
                replacement,
                currentUserId,
                offlineAnchor,
                warningHour
        );
    }

    /**
     * Clears only while the caller's view still matches, so a stale rejected refresh cannot end a
     * session that has since been renewed.
     */
    public synchronized boolean revokeIfCurrent(Snapshot expected) {
        if (!matches(expected)) return false;
        clear();
        return true;
    }

    /**
     * Matches on the generation and on both token strings; a snapshot with null tokens, or any
     * check made while a login is pending, never matches.
     */
    private boolean matches(Snapshot expected) {
        return expected != null && expected.accessToken != null
                && expected.refreshToken != null
                && expected.generation == sessionGeneration && !loginPending
                && Objects.equals(
                expected.accessToken,
                getAccessToken()
        ) && Objects.equals(expected.refreshToken, getRefreshToken());
    }

    public synchronized String getAccessToken() {
        return tokens == null ? null : tokens.getAccessToken();
    }

    public synchronized String getRefreshToken() {
        return tokens == null ? null : tokens.getRefreshToken();
    }

    public synchronized boolean hasCredentials() {
        return validTokens(tokens) && !loginPending;
    }

    public synchronized boolean hasLocalSession() {
        return currentUserId != null && hasCredentials();
    }

    /**
     * Needs neither a user nor a finished login, only an access token that JwtUtils does not
     * consider expired.
     */
    public synchronized boolean hasValidAccessToken() {
        String accessToken = getAccessToken();
        return accessToken != null && !JwtUtils.isExpired(accessToken);
    }

    public LiveData<Long> observeActiveSession() {
        return activeSession;
    }

    public LiveData<Long> observeOnlineVerification() {
        return onlineVerification;
    }

    /**
     * Once the age since the last anchor reaches OfflineAccess.LIMIT, a stored session must be
     * confirmed online.
     */
    public synchronized boolean requiresOnlineVerification() {
        return hasLocalSession() &&
                offlineAge() >= OfflineAccess.LIMIT;
    }

    public synchronized long nextOfflineCheckDelay() {
        return OfflineAccess.nextCheckDelay(offlineAge());
    }

    /**
     * Returns the minutes left before the offline limit when a new warning is due, otherwise 0;
     * the new hour is persisted first, so a failed save reports no warning.
     */
    public synchronized int takeOfflineWarningMinutes() {
        if (!hasLocalSession()) return 0;
        long age = offlineAge();
        int hour = OfflineAccess.warningHour(age, warningHour);
        if (hour == 0 || !store(tokens, currentUserId, offlineAnchor, hour
        )) {
            return 0;
        }
        // Rounds up to whole minutes: with 90,000 ms left, (90,000 + 59,999) / 60,000 = 2.
        return (int) ((OfflineAccess.LIMIT - age + 59_999) / 60_000);
    }

    private long offlineAge() {
        return OfflineAccess.age(
                offlineAnchor,
                System.currentTimeMillis(),
                SystemClock.elapsedRealtime(),
                bootCount
        );
    }

    /**
     * Captures wall time, elapsed realtime and the boot count at one instant, the same three
     * inputs offlineAge later compares against.
     */
    private Anchor now() {
        return new Anchor(
                System.currentTimeMillis(),
                SystemClock.elapsedRealtime(),
                bootCount
        );
    }

    /**
     * Falls back to -1 both when the setting is absent and when reading it is refused.
     */
    private static int readBootCount(Context context) {
        try {
            return Settings.Global.getInt(
                    context.getContentResolver(),
                    Settings.Global.BOOT_COUNT,
                    -1
            );
        } catch (SecurityException error) {
            // -1 marks the boot count as unknown.
            return -1;
        }
    }

    public synchronized User getCurrentUser() {
        return currentUser;
    }

    public synchronized Integer getCurrentUserId() {
        return currentUserId;
    }

    public synchronized long getSessionGeneration() {
        return sessionGeneration;
    }

    public synchronized boolean isGenerationCurrent(long generation) {
        return generation == sessionGeneration;
    }

    /**
     * Accepts a user only for the current, finished login with tokens present and a positive id.
     */
    public synchronized boolean setCurrentUser(long generation, User user) {
        if (generation != sessionGeneration || loginPending ||
                getAccessToken() == null || user == null || user.getId() == null
                || user.getId() <= 0) {
            return false;
        }
        // A user other than the one already stored ends the whole session instead of mixing two
        // users' data.
        if (currentUserId != null && !currentUserId.equals(user.getId())) {
            clear();
            return false;
        }
        // Each accepted user load counts as an online verification: the anchor is renewed and the
        // warning hour goes back to 0.
        Anchor freshAnchor = now();
        if (!store(tokens, user.getId(), freshAnchor, 0)) return false;
        // activeSession fires only for the first user of a session; later loads of the same user
        // just replace currentUser and the verification time.
        if (currentUserId == null) {
            currentUserId = user.getId();
            activeSession.postValue(sessionGeneration);
        }
        currentUser = user;
        onlineVerification.postValue(freshAnchor.wallTime());
        return true;
    }

    public synchronized boolean isSessionActive(long generation) {
        return generation == sessionGeneration && currentUserId != null &&
                !loginPending;
    }

    public synchronized long getWriteRevision() {
        return writeRevision;
    }

    /**
     * Writes from a stale or user-less session are not counted.
     */
    public synchronized void recordWrite(long generation) {
        if (isSessionActive(generation)) writeRevision++;
    }

    /**
     * Each user gets their own database file; for example, id 42 opens
     * "myconciergerie_user_42.db". A caller from an older generation gets an exception instead of
     * another user's data.
     */
    public synchronized AppDatabase getDatabase(long generation) {
        if (!isSessionActive(generation)) {
            throw new IllegalStateException(
                    "No active session or obsolete session"
            );
        }
        return AppDatabase.getInstance(
                appContext,
                "myconciergerie_user_" + currentUserId + ".db"
        );
    }

    /**
     * Bumping the generation invalidates every Snapshot and generation number held elsewhere and
     * also drops a pending login.
     */
    public synchronized void clear() {
        sessionGeneration++;
        loginPending = false;
        currentUser = null;
        currentUserId = null;
        tokens = null;
        offlineAnchor = null;
        warningHour = 0;
        try {
            vault.clear();
        } finally {
            activeSession.postValue(null);
            RentalReminders.cancel(appContext);
            BusinessSync.cancelSchedule(appContext);
            AppDatabase.closeInstance();
        }
    }
}
