package evbetra.app.speakerlouder90.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import evbetra.app.speakerlouder90.AppTestBase;

public class EqualizerSettingsTest extends AppTestBase {

    // Job 12 rule: the boost counts only while booster_state is on; gain = boost * 7.5 mB, and a
    // start with no gain switches the enhancer off.
    @Test
    public void gainScalesBoostAndBoostFollowsBoosterState() throws Exception {
        EqualizerSettings settings = EqualizerSettings.Companion.getOrCreate();
        settings.setupEffects(true);
        prefs.putInt("boost2", 1500);
        settings.loadBoostSettings(prefs);
        assertFalse(settings.hasBoost());

        prefs.putBoolean("booster_state", true);
        settings.loadBoostSettings(prefs);
        assertTrue(settings.hasBoost());
        settings.applyLoudness(true);
        assertEquals(11250f, loudnessEnhancer().getTargetGain(), 0.1f);
        assertTrue(loudnessEnhancer().getEnabled());

        prefs.putInt("boost2", 0);
        settings.loadBoostSettings(prefs);
        settings.applyLoudness(true);
        assertFalse(loudnessEnhancer().getEnabled());
    }
}
