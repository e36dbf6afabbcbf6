/*
 * Signals an API rate limit and carries the epoch millisecond before which no call should be made.
 * The deadline comes from the server's Retry-After header, or else from jittered exponential
 * backoff.
 */
package com.FennoVex.conciergerie.network;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;

public final class RateLimitedException extends IOException {
    private final long retryAtMillis;

    private RateLimitedException(long retryAtMillis) {
        super("API rate limit reached");
        this.retryAtMillis = retryAtMillis;
    }

    public long retryAtMillis() {
        return retryAtMillis;
    }

    public static RateLimitedException until(long retryAtMillis) {
        return new RateLimitedException(retryAtMillis);
    }

    public static RateLimitedException from(String retryAfter, int attempt) {
        long now = System.currentTimeMillis();
        // Doubles from 2 s per attempt and is capped at 5 min: attempt 1 gives 2000, attempt 4
        // gives 16000, and attempt 9 gives 512000, cut to 300000.
        long base = Math.min(5 * 60_000L, 2_000L << Math.min(8, Math.max(0, attempt - 1)));
        // The jitter lies between half the base and the full base, inclusive.
        long jitter = ThreadLocalRandom.current().nextLong(base / 2, base + 1);
        return until(deadline(retryAfter, now, jitter));
    }

    static long deadline(String retryAfter, long nowMillis, long boundedJitter) {
        if (retryAfter != null) {
            String value = retryAfter.trim();
            try {
                if (value.matches("[0-9]+")) {
                    long seconds = Long.parseLong(value);
                    // A value of "0" still waits one second; numbers too large for a long throw
                    // and fall through to the fallback.
                    return Math.addExact(nowMillis, Math.max(1_000L, Math.multiplyExact(seconds, 1_000L)));
                }
                long dateMillis = ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME)
                        .toInstant()
                        .toEpochMilli();
                // A date already in the past is ignored and the jittered fallback applies.
                if (dateMillis > nowMillis) return dateMillis;
            } catch (RuntimeException ignored) {
                // Malformed server hints cannot make the client wait longer than our bounded fallback.
            }
        }
        return nowMillis + boundedJitter;
    }
}
