/*
 * Checks how ExpiryUtils gets the current minute count and an expiry minute from a period string,
 * and that the cleaner finds nothing to cancel.
 */
package jp.co.welrirel.android.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import jp.co.welrirel.android.ipc.service.aidl.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the expiry rule of the expired-content cleaner. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAVerifiedServerTimeNothingCountsAsExpired() {
        // the trusted-time stand-in refuses, so the time is unknown (-16)
        assertEquals(-16, ExpiryUtils.currentTimeInMinutes(context));
        // With the time unknown, a blank PlaybackState does not count as expired, and cancelling
        // an unknown key returns 0.
        assertFalse(ExpiryUtils.isContentExpired(new PlaybackState(), context));
        assertEquals(0, new ExpiredContentCleaner(context).cancelDownload("no-such-key"));
    }

    /**
     * P02DT03H15M is (2*24+3)*60+15 = 3075 minutes, so a first use at minute 1000 expires at 4075,
     * while a first use of -1 comes back as -1.
     */
    @Test
    public void theLimitPeriodIsAddedToTheFirstUse() {
        // days 02, hours 03, minutes 15
        assertEquals(1000 + (2 * 24 + 3) * 60 + 15, ExpiryUtils.parseExpireMinutes("P02DT03H15M", 1000));
        // never used: unchanged
        assertEquals(-1, ExpiryUtils.parseExpireMinutes("P02DT03H15M", -1));
    }
}
