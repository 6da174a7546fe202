/*
 * Robolectric tests drive the main screen's boost and volume seek bars and its stop button. They
 * then check the stored preferences, the value labels, the started or stopped SpeakerBoostService
 * and the loudness enhancer's target gain. Each test starts MainActivity through the shared base
 * class and moves a bar with drag, so the value reaches the fragment through the same listener a
 * user drag would. The stop test then advances the main looper by 500 ms to reach the delayed half
 * of the stop.
 */
package evbetra.app.speakerlouder90.advanceboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.activities.StopBoostActivity;
import evbetra.app.speakerlouder90.billing.ServiceController;
import evbetra.app.speakerlouder90.service.SpeakerBoostService;
import evbetra.app.speakerlouder90.utils.ClickCounter;

public class SimpleBoostFragmentTest extends AppTestBase {

    /**
     * setProgress already notifies the listener, but with fromUser false, so the registered
     * listener is called once more with fromUser true, the path a real drag takes.
     */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void boostDragStoresBoostStartsServiceAndAppliesGain() throws Exception {
        MainActivity main = startMain();
        drag(main.findViewById(R.id.boost), 20);

        // Progress 20 is expected to be stored as 600 and shown as "40", that is 30 per step in
        // storage and 2 per step on the label.
        assertEquals(600, prefs.getInt("boost2"));
        assertEquals("40", ((TextView) main.findViewById(R.id.boost_value)).getText().toString());
        Intent started = shadowOf(main).getNextStartedService();
        assertNotNull(started);
        assertEquals(SpeakerBoostService.class.getName(), started.getComponent().getClassName());
        // The service is only created here, after the drag, so its gain comes from the boost
        // already stored: 600 × 7.5 = 4500 mB.
        startBoostService();
        assertEquals(4500f, loudnessEnhancer().getTargetGain(), 0.1f);
    }

    // Job 4 rule and branch: the bar is capped at maximumBoost2 / 2, and a running service is
    // told (message 2) and applies the capped boost.
    @Test
    public void boostDragPastCapEndsAtCapAndTellsRunningService() throws Exception {
        // With maximumBoost2 at "40" the cap is 40 / 2 = 20, so a drag to 30 must land on 20.
        // boost2 then reads 600, the same value progress 20 gives in the first test.
        prefs.putString("maximumBoost2", "40");
        MainActivity main = startMain();
        startBoostService();
        // Binding happens before the drag so the fragment has a running service to message; the
        // idle calls let the binding and then the message be handled before the checks.
        ServiceController.bind(main);
        idle();
        SeekBar boost = main.findViewById(R.id.boost);
        drag(boost, 30);
        idle();

        assertEquals(20, boost.getProgress());
        assertEquals(20, prefs.getInt("boostVAlue"));
        assertEquals(600, prefs.getInt("boost2"));
        assertEquals(4500f, loudnessEnhancer().getTargetGain(), 0.1f);
    }

    // Job 5: a volume drag sets the music stream and unmutes it on the first drag.
    @Test
    public void volumeDragSetsMusicStreamAndUnmutes() {
        MainActivity main = startMain();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
        drag(main.findViewById(R.id.vol), 25);

        // The dial runs 0..50, so 25 is expected to give half the stream maximum, and the label
        // doubles it to "50".
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max * 25 / 50, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(prefs.getBoolean("volume_state"));
        assertEquals("50", ((TextView) main.findViewById(R.id.vol_value)).getText().toString());
    }

    // Job 6: stop counts a click, opens the stop screen, and 500 ms later zeroes the boost and
    // stops the service.
    @Test
    public void stopOpensStopScreenThenZeroesBoostAndStopsService() {
        MainActivity main = startMain();
        drag(main.findViewById(R.id.boost), 20);
        startBoostService();
        // Takes the start intent queued by the drag off the queue, so only the stop click's
        // effects remain to check.
        shadowOf(main).getNextStartedService();

        main.findViewById(R.id.btn_stop).performClick();
        assertEquals(1, ClickCounter.instance.getButtonClickCount());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StopBoostActivity.class.getName(), next.getComponent().getClassName());

        // Just after the click the boost is still 600; only after 500 ms of looper time are boost2
        // and the bar back at 0 and the service stop recorded.
        assertEquals(600, prefs.getInt("boost2"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, prefs.getInt("boost2"));
        assertEquals(0, ((SeekBar) main.findViewById(R.id.boost)).getProgress());
        // The stop is looked up on the application's shadow rather than the activity's.
        Intent stopped = shadowOf(main.getApplication()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(SpeakerBoostService.class.getName(), stopped.getComponent().getClassName());
    }
}
