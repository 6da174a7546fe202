package evbetra.app.speakerlouder90.advanceboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.service.SpeakerBoostService;

public class SimpleBoostFragmentTest extends AppTestBase {

    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void boostDragStoresBoostStartsServiceAndAppliesGain() throws Exception {
        MainActivity main = startMain();
        drag(main.findViewById(R.id.boost), 20);

        assertEquals(600, prefs.getInt("boost2"));
        assertEquals("40", ((TextView) main.findViewById(R.id.boost_value)).getText().toString());
        Intent started = shadowOf(main).getNextStartedService();
        assertNotNull(started);
        assertEquals(SpeakerBoostService.class.getName(), started.getComponent().getClassName());
        startBoostService();
        assertEquals(4500f, loudnessEnhancer().getTargetGain(), 0.1f);
    }
}
