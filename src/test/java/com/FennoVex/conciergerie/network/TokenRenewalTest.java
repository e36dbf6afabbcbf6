/*
 * Each test signs the concierge in and forges an expired access token in the session. It then
 * calls getMe and reads the backend's request counts to see whether a refresh was sent, whether
 * the session kept its credentials and whether the call itself reached the server.
 */
package com.FennoVex.conciergerie.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.FennoVex.conciergerie.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** SessionManager, AuthInterceptor and TokenRefreshService as APIClient joins them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewalTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private SessionManager session;

    @Before
    public void signIn() throws Exception {
        server = TestEnv.backend();
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        session = SessionManager.getInstance(context);
    }

    /** Puts an access token that expired an hour ago in the session, keeping the refresh token. */
    private void expireAccessToken(String refreshToken) {
        // exp is one hour before now, in seconds, so the token reads as expired. The payload is
        // URL-safe base64 with no padding or line breaks, as JWT segments are. The header and
        // signature segments are fixed text.
        String payload = "{\"iat\":1,\"exp\":" + (System.currentTimeMillis() / 1000 - 3600) + "}";
        String expired = "e30." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        // The swap is made against the snapshot taken just now; the assertion fails the test if
        // the session refuses it.
        assertTrue(session.replaceTokens(session.snapshot(), new TokenPair(expired, refreshToken)));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnceAndTheCallGoesThrough() throws Exception {
        String refreshToken = session.getRefreshToken();
        expireAccessToken(refreshToken);

        // Exactly one refresh must be sent before the call returns 200. Afterwards the session
        // holds an unexpired access token and a rotated refresh token.
        assertEquals(200, APIClient.createApi(context).getMe().execute().code());
        assertEquals(1, server.requestCount("POST auth/refresh"));
        assertFalse(JwtUtils.isExpired(session.getAccessToken()));
        assertNotEquals(refreshToken, session.getRefreshToken());
    }

    @Test
    public void aRefusedRefreshEndsTheSession() throws Exception {
        String refreshToken = session.getRefreshToken();
        // Used once elsewhere, the token has rotated away, so the server answers 401.
        AuthApiClient.getInstance().refresh(new RefreshRequest(refreshToken)).execute();
        expireAccessToken(refreshToken);

        // The refusal reaches the caller as an IOException and clears the credentials. getMe is
        // never sent with the expired token.
        assertThrows(IOException.class, () -> APIClient.createApi(context).getMe().execute());
        assertFalse(session.hasCredentials());
        assertEquals("only the sign-in's call", 1, server.requestCount("GET me"));
    }

    @Test
    public void aRateLimitedRefreshBlocksFurtherCallsUntilRetryAfter() throws Exception {
        APIInterface api = APIClient.createApi(context);
        RateLimitedException limited = null;
        // The stand-in allows five refreshes a minute per account.
        while (limited == null && server.requestCount("POST auth/refresh") < 10) {
            expireAccessToken(session.getRefreshToken());
            try {
                api.getMe().execute();
            } catch (RateLimitedException e) {
                limited = e;
            }
        }
        assertNotNull(limited);
        // Five refreshes pass and the sixth is refused, yet the refused one still counts as a
        // request.
        assertEquals(6, server.requestCount("POST auth/refresh"));
        // The retry time lies more than 50 s ahead, which fits a one-minute window.
        assertTrue(limited.retryAtMillis() - System.currentTimeMillis() > 50_000);

        int calls = server.requestCount("GET me");
        // A client built after the limit fails at once with the same retry time, without sending
        // getMe. The session keeps its credentials, so a rate limit does not sign the user out.
        RateLimitedException blocked = assertThrows(RateLimitedException.class,
                () -> APIClient.createApi(context).getMe().execute());
        assertEquals(limited.retryAtMillis(), blocked.retryAtMillis());
        assertEquals(calls, server.requestCount("GET me"));
        assertTrue(session.hasCredentials());
    }
}
