package standin.hs;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its clock on; the SDK's device links poll for replies
 * with SystemClock.sleep, so the tests let real time pass too (robolectric.properties names this
 * shadow for every test).
 */
@Implements(SystemClock.class)
public class SleepingClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        ShadowPausedSystemClock.sleep(millis);
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
