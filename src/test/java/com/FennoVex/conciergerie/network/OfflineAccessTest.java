/*
 * Checks the offline-access clock rules of OfflineAccess with worked hour values. It covers how an
 * anchor's age is taken across the wall clock, the elapsed clock and reboots, when the hourly
 * warning is due, and how long to wait before the next check.
 */
package com.FennoVex.conciergerie.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OfflineAccessTest {
    private static final long H = OfflineAccess.HOUR;

    @Test
    public void ageUsesTheLargerClockWithinABootAndWallTimeAfterAReboot() {
        // The anchor holds wall time 1000 h, elapsed time 10 h and boot 3. Within boot 3, wall 999
        // h gives −1 h and elapsed 15 h gives 5 h, and the larger value, 5 h, is kept. At boot 4,
        // only the wall difference counts: 1002 − 1000 = 2 h.
        OfflineAccess.Anchor anchor = new OfflineAccess.Anchor(1_000 * H, 10 * H, 3);
        assertEquals(OfflineAccess.LIMIT, OfflineAccess.age(null, 1_000 * H, 0, 3));
        // wall clock set back: elapsed time still counts
        assertEquals(5 * H, OfflineAccess.age(anchor, 999 * H, 15 * H, 3));
        // rebooted: only the wall clock, and a clock behind the anchor gives the limit
        assertEquals(2 * H, OfflineAccess.age(anchor, 1_002 * H, 1 * H, 4));
        assertEquals(OfflineAccess.LIMIT, OfflineAccess.age(anchor, 999 * H, 1 * H, 4));
    }

    @Test
    public void warnsOnceAnHourFromTwelveHoursAndChecksAtLeastEveryMinute() {
        assertEquals(0, OfflineAccess.warningHour(11 * H, 0));
        // At 13.5 h with hour 12 last warned, hour 13 is due. With hour 13 already warned, the
        // result is 0, meaning no warning.
        assertEquals(13, OfflineAccess.warningHour(13 * H + H / 2, 12));
        assertEquals(0, OfflineAccess.warningHour(13 * H + H / 2, 13));
        // With 30 s left before the 13 h mark, the wait is exactly those 30 s. At the limit
        // itself, the wait is the full minute.
        assertEquals(30_000, OfflineAccess.nextCheckDelay(13 * H - 30_000));
        assertEquals(60_000, OfflineAccess.nextCheckDelay(OfflineAccess.LIMIT));
    }
}
