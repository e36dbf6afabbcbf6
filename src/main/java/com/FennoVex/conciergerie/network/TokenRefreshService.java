/*
 * Makes the refresh-token HTTP call, maps its response to an Outcome, and tracks server rate
 * limits per session generation. Callers check checkRateLimit before calling, pass a 429's
 * Retry-After to limit, and call resetRateLimit afterwards; all three share the blocking fields
 * under the throttle lock.
 */
package com.FennoVex.conciergerie.network;

import java.io.IOException;

import retrofit2.Response;

/** Token refresh calls with server backoff enforcement. */
public class TokenRefreshService {
    private final AuthApi api;
    private final Object throttle = new Object();
    /**
     * The generation whose block is tracked; -1 until the first rate limit.
     */
    private long blockedGeneration = -1;
    private long blockedUntil;
    /**
     * Consecutive limits for blockedGeneration, passed with the header to
     * RateLimitedException.from.
     */
    private int consecutiveLimits;

    public TokenRefreshService(AuthApi authApi) {
        api = authApi;
    }

    void checkRateLimit(long generation) throws RateLimitedException {
        synchronized (throttle) {
            if (generation == blockedGeneration &&
                    blockedUntil > System.currentTimeMillis()) {
                throw RateLimitedException.until(blockedUntil);
            }
        }
    }

    RateLimitedException limit(long generation, String retryAfter) {
        synchronized (throttle) {
            // A limit reported for an older generation leaves the current block untouched and gets
            // its own exception with count 1.
            if (generation < blockedGeneration) {
                return RateLimitedException.from(retryAfter, 1);
            }
            if (generation != blockedGeneration) {
                blockedGeneration = generation;
                blockedUntil = 0;
                consecutiveLimits = 0;
            }
            RateLimitedException error =
                    RateLimitedException.from(retryAfter,
                            ++consecutiveLimits);
            // max stops a later, shorter Retry-After from shortening an existing block; the
            // returned exception always names the block's full end.
            blockedUntil = Math.max(
                    blockedUntil,
                    error.retryAtMillis()
            );
            return RateLimitedException.until(blockedUntil);
        }
    }

    void resetRateLimit(long generation) {
        synchronized (throttle) {
            // The count is kept until the block has expired, so repeated limits inside one block
            // keep adding up.
            if (generation == blockedGeneration &&
                    blockedUntil <= System.currentTimeMillis()) {
                consecutiveLimits = 0;
            }
        }
    }

    Result refresh(String refreshToken) {
        try {
            Response<TokenPair> response = api
                    .refresh(new RefreshRequest(refreshToken))
                    .execute();
            // Closes any error body to release the connection; its content is never read.
            if (response.errorBody() != null) {
                response.errorBody().close();
            }
            if (response.code() == 429) {
                return new Result(
                        Outcome.RATE_LIMITED,
                        null,
                        response.headers().get("Retry-After")
                );
            }
            return classify(response.code(), response.body());
        } catch (IOException | RuntimeException error) {
            return new Result(Outcome.RETRY_LATER, null);
        }
    }

    /**
     * Examples: 403 gives REJECTED, while 500, or 200 with an empty refresh token, gives
     * RETRY_LATER.
     */
    static Result classify(int code, TokenPair pair) {
        if (code == 401 || code == 403) {
            return new Result(Outcome.REJECTED, null);
        }
        return code >= 200 && code < 300 && SessionManager.validTokens(pair)
                ? new Result(Outcome.REFRESHED, pair)
                : new Result(Outcome.RETRY_LATER, null);
    }

    enum Outcome { REFRESHED, REJECTED, RETRY_LATER, RATE_LIMITED }

    static record Result(
            Outcome outcome, TokenPair tokens, String retryAfter
    ) {
        Result(Outcome outcome, TokenPair tokens) {
            this(outcome, tokens, null);
        }
    }
}
