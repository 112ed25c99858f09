package standin.bg;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Test helper for the device stand-ins: Robolectric's SystemClock.sleep only moves its clock on, so the SDK's
 * polling loops (SystemClock.sleep(1) while waiting for a device's answer) would give up at once. With this shadow
 * (@Config(shadows = RealSleepClock.class)) they wait for real.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
