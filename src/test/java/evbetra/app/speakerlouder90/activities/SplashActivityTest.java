/*
 * Checks SplashActivity's timed hand-off by moving the main looper's clock forward instead of
 * waiting. At 3.9 s nothing has started; by 4.1 s MainActivity has started, tutorial2 is set, the
 * loading dialog is gone and the splash is finishing. logged scans the log entries under a tag for
 * a message prefix, which is how the ad SDK calls are detected. A second test destroys the splash
 * before the delay ends and expects nothing to start.
 */
package evbetra.app.speakerlouder90.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import evbetra.app.speakerlouder90.AppTestBase;

public class SplashActivityTest extends AppTestBase {

    private static boolean logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    // Job 2: loading dialog and ad SDKs with a preloaded interstitial; after 4 s tutorial2 is set
    // and MainActivity opens.
    @Test
    public void splashShowsLoadingThenOpensMainAfterFourSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(logged("MobileAds", "initialize"));
        assertTrue(logged("InterstitialAd", "loadAd"));

        // 3900 ms is just short of the 4 s delay. The next 200 ms brings the total to 4100 ms,
        // which crosses it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(prefs.getBoolean("tutorial2"));

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs.getBoolean("tutorial2"));
        assertFalse(loading.isShowing());
        assertTrue(splash.isFinishing());
    }

    // Rule: a splash destroyed within the 4 s (left, or recreated on rotation) opens nothing.
    @Test
    public void destroyedSplashOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.pause().stop().destroy();
        // Moving past the 4 s mark after destroy means any delayed start still queued would run
        // here and be seen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
