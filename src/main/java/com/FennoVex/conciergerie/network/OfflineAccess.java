/*
 * Computes how long the app has been offline from a saved anchor, and from that age the hourly
 * warnings and the delay before the next check.
 */
package com.FennoVex.conciergerie.network;

import java.util.concurrent.TimeUnit;

final class OfflineAccess {
    static final long HOUR = TimeUnit.HOURS.toMillis(1);
    static final long LIMIT = 24 * HOUR;
    static final int FIRST_WARNING = 12;

    private OfflineAccess() {}

    static long age(Anchor previous, long clockTimeMs, long elapsedRealtimeMs, int bootCount) {
        // With no usable anchor, the age is treated as the full limit.
        if (previous == null || previous.wallTime() <= 0) {
            return LIMIT;
        }
        long wallAge = clockTimeMs - previous.wallTime();
        // After a reboot or a reset elapsed counter, only wall time is usable; a clock set behind
        // the anchor also yields the limit.
        if (previous.bootCount() < 0 || previous.bootCount() != bootCount
                || elapsedRealtimeMs < previous.elapsedTime()) {
            return wallAge < 0 ? LIMIT : wallAge;
        }
        // Within one boot the larger of the two ages wins, so setting the wall clock back cannot
        // shorten it.
        return Math.max(wallAge, elapsedRealtimeMs - previous.elapsedTime());
    }

    static int warningHour(long ageMs, int lastHour) {
        long hours = ageMs / HOUR;
        // Gives hours 12 to 23 once each: an age of 13.5 h with lastHour 12 returns 13, and
        // returns 0 if lastHour is already 13.
        return hours >= FIRST_WARNING && hours < 24 && hours > lastHour ? (int) hours : 0;
    }

    static long nextCheckDelay(long ageMs) {
        if (ageMs >= LIMIT) return TimeUnit.MINUTES.toMillis(1);
        long nextBoundary = ageMs < FIRST_WARNING * HOUR
                ? FIRST_WARNING * HOUR
                : HOUR * (ageMs / HOUR + 1);
        // Always at most one minute: an age of 12 h 59 min 30 s targets 13 h and gives 30 s.
        return Math.min(nextBoundary - ageMs, TimeUnit.MINUTES.toMillis(1));
    }

    record Anchor(long wallTime, long elapsedTime, int bootCount) { }
}
