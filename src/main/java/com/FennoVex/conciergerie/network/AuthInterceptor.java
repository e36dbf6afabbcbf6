/*
 * Attaches the current session's bearer token to every outgoing OkHttp request, and ties each
 * interceptor to the session generation it was built in. A locally expired token is renewed before
 * the call, and a 401 triggers one renewal and one retry. Renewal holds a lock on the
 * TokenRefreshService, so parallel requests reuse a token another thread already obtained. Every
 * step re-checks that the session generation is unchanged, turns 429 replies into rate-limit
 * exceptions and records successful non-GET calls as writes.
 */
package com.FennoVex.conciergerie.network;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    private final SessionManager sessions;
    private final TokenRefreshService refresh;
    private final long generation;

    public AuthInterceptor(SessionManager sessions, TokenRefreshService refresh) {
        this.sessions = sessions;
        this.refresh = refresh;
        // Captured once, so an interceptor from before a logout or login fails every request
        // instead of sending another session's token.
        this.generation = sessions.getSessionGeneration();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        SessionManager.Snapshot snapshot = sessions.snapshot();
        if (snapshot.generation != generation) {
            throw new IOException("Obsolete authentication client");
        }
        refresh.checkRateLimit(snapshot.generation);

        // Malformed tokens also count as expired, so they are renewed instead of being sent.
        if (snapshot.accessToken != null && JwtUtils.isExpired(snapshot.accessToken)) {
            return proceed(chain, snapshot.generation, renew(snapshot));
        }

        Response response = proceed(chain, snapshot.generation, snapshot.accessToken);
        // Retries at most once: if the retried call also returns 401, that response is returned to
        // the caller.
        if (response.code() == 401 && snapshot.accessToken != null) {
            // The first response must be closed before a second proceed on the same chain.
            response.close();
            return proceed(chain, snapshot.generation, renew(snapshot));
        }
        return response;
    }

    private String renew(SessionManager.Snapshot initial) throws IOException {
        synchronized (refresh) {
            SessionManager.Snapshot current = sessions.snapshot();
            ensureCurrent(initial.generation);
            // Another thread renewed while this one waited for the lock, so its token is reused
            // without a second refresh call.
            if (!Objects.equals(initial.accessToken, current.accessToken)) {
                return current.accessToken;
            }
            if (current.refreshToken == null) {
                throw new IOException("Session has no refresh token");
            }
            refresh.checkRateLimit(initial.generation);
            TokenRefreshService.Result result = refresh.refresh(current.refreshToken);
            // The refresh call is a network round trip, and the session may have been replaced
            // during it.
            ensureCurrent(initial.generation);

            if (result.outcome() == TokenRefreshService.Outcome.RATE_LIMITED) {
                throw refresh.limit(initial.generation, result.retryAfter());
            }
            if (result.outcome() == TokenRefreshService.Outcome.REJECTED) {
                // Passes the snapshot read under the lock, so only that state of the session is
                // revoked.
                sessions.revokeIfCurrent(current);
                throw new IOException("Session rejected by the server");
            }
            // Covers any other outcome and a failed token swap, for example because the session
            // changed meanwhile.
            if (result.outcome() != TokenRefreshService.Outcome.REFRESHED
                    || !sessions.replaceTokens(current, result.tokens())) {
                throw new IOException("Token refresh is temporarily unavailable");
            }
            return result.tokens().getAccessToken();
        }
    }

    private Response proceed(Chain chain, long generation, String accessToken) throws IOException {
        ensureCurrent(generation);
        refresh.checkRateLimit(generation);
        // Any caller-supplied Authorization header is dropped, so a null token sends the request
        // with no credentials at all.
        Request.Builder request = chain.request().newBuilder().removeHeader("Authorization");
        if (accessToken != null) {
            request.header("Authorization", "Bearer " + accessToken);
        }
        Response response = chain.proceed(request.build());
        if (!sessions.isGenerationCurrent(generation)) {
            response.close();
            throw new IOException("Obsolete authentication session");
        }
        if (response.code() == 429) {
            // The header is read before close, because the response cannot be used after closing.
            String retryAfter = response.header("Retry-After");
            response.close();
            throw refresh.limit(generation, retryAfter);
        }
        if (response.isSuccessful()) {
            refresh.resetRateLimit(generation);
        }
        // Only successful non-GET requests count as writes; failed calls and reads are not
        // recorded.
        if (response.isSuccessful() && !"GET".equals(chain.request().method())) {
            sessions.recordWrite(generation);
        }
        return response;
    }

    private void ensureCurrent(long operationGeneration) throws IOException {
        if (!sessions.isGenerationCurrent(operationGeneration)) {
            throw new IOException("Obsolete authentication session");
        }
    }
}
