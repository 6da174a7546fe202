/*
 * Starts SpeakerBoostService with a stored boost and booster_state on. It then checks the
 * foreground notification, the loudness gain, the handling of Messenger messages 2 and 3, and the
 * release of audio effects on destroy. Messages go through a Messenger wrapped around the binder
 * from onBind, and each send is followed by idle so the handler has run before the checks.
 * EqualizerSettings is created before the service starts.
 */
package evbetra.app.speakerlouder90.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.player.EqualizerSettings;

public class SpeakerBoostServiceTest extends AppTestBase {

    // Job 12: foreground with its notification, gain from the stored boost, message 3 applies
    // the stored band levels, message 2 applies a changed boost, stopping releases the effects.
    @Test
    public void runsInForegroundAppliesMessagesAndReleasesOnStop() throws Exception {
        prefs.putInt("boost2", 600);
        prefs.putBoolean("booster_state", true);
        EqualizerSettings.Companion.getOrCreate(); // shared settings, created by MainActivity at start
        SpeakerBoostService service = startBoostService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(8, shadowOf(service).getLastForegroundNotificationId());
        // 600 × 7.5 gives 4500 mB.
        assertEquals(4500f, loudnessEnhancer().getTargetGain(), 0.1f);

        Messenger messenger = new Messenger(service.onBind(new Intent(app, SpeakerBoostService.class)));
        // Levels for five bands, stored under equ_1..equ_5; equalizer band i is compared with key
        // equ_(i+1).
        int[] levels = {300, -200, 0, 500, -1000};
        for (int i = 0; i < 5; i++) {
            prefs.putInt("equ_" + (i + 1), levels[i]);
        }
        messenger.send(Message.obtain(null, 3));
        idle();
        Equalizer equalizer = equalizer();
        for (int i = 0; i < 5; i++) {
            assertEquals(levels[i], equalizer.getBandLevel((short) i));
        }

        // Halving boost2 to 300 halves the gain to 2250 mB once message 2 has been handled.
        prefs.putInt("boost2", 300);
        messenger.send(Message.obtain(null, 2));
        idle();
        assertEquals(2250f, loudnessEnhancer().getTargetGain(), 0.1f);

        // onDestroy is called directly and must both leave the foreground and bring the live
        // effect count to zero.
        service.onDestroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, liveEffects());
    }
}
