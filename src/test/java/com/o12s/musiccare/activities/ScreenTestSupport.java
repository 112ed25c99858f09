package com.o12s.musiccare.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.o12s.musiccare.webservices.JsonSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import java.util.concurrent.Callable;

/** The few steps the screen tests share: the spice service bound, waiting on the main looper, the next screen. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    static Application bindSpiceService() {
        Application app = RuntimeEnvironment.getApplication();
        JsonSpiceService service = Robolectric.setupService(JsonSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JsonSpiceService.class),
                service.onBind(new Intent(app, JsonSpiceService.class)));
        return app;
    }

    /**
     * Robolectric's ActivityThread has no system context for the SDK sandbox check that Android 15 makes when a
     * LocalActivityManager starts an activity (the playlist tabs); with that platform flag off, the tabs start as on
     * a device without the sandbox.
     */
    static void allowTabActivities() {
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
                FeatureFlags.class.getClassLoader(), new Class<?>[]{FeatureFlags.class}, (proxy, method, args) -> false));
    }

    /** Robolectric's own TabHost shadow starts no tab activity: with these, TabHost runs its real code. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until an activity is started (a permission request aside), and gives its intent. */
    static Intent started(Class<? extends Activity> expected) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Launches the started activity as the system would. */
    static <A extends Activity> A next(Class<A> expected) throws Exception {
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }
}
