package evbetra.app.speakerlouder90.player;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.utils.CommonFunc;

public class VolumeControllerTest extends AppTestBase {

    // Jobs 5/9 rule: dial 0..50 maps onto the stream range, a non-zero dial never rounds down to
    // silence; the first read after start comes from the stream, later ones from the stored dial.
    @Test
    public void dialMapsOntoStreamWithoutRoundingToSilence() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        VolumeController volume = VolumeController.Companion.getOrCreate(audio, prefs);
        int max = audio.getStreamMaxVolume(STREAM_MUSIC);

        volume.systemSetVolume(1);
        assertEquals(1, audio.getStreamVolume(STREAM_MUSIC));
        volume.systemSetVolume(0);
        assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
        volume.systemSetVolume(50);
        assertEquals(max, audio.getStreamVolume(STREAM_MUSIC));

        audio.setStreamVolume(STREAM_MUSIC, max / 2, 0);
        CommonFunc.INSTANCE.setReadSystemVolume(true);
        assertEquals(max / 2 * 50 / max, volume.getVolume());
        assertEquals(50, volume.getVolume());
    }
}
