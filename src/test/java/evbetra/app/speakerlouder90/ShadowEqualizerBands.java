package evbetra.app.speakerlouder90;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * A 5-band device equalizer for Robolectric, whose own shadow has no level range, centre
 * frequencies or initial band levels: -15..15 dB, 60 Hz..14 kHz, every band flat.
 */
@Implements(Equalizer.class)
public class ShadowEqualizerBands extends ShadowEqualizer {
    private static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case 1: // PARAM_LEVEL_RANGE
                return Optional.of(value(4).putShort((short) -1500).putShort((short) 1500).flip());
            case 2: // PARAM_BAND_LEVEL
                return Optional.of(value(2).putShort((short) 0).flip());
            case 3: // PARAM_CENTER_FREQ
                return Optional.of(value(4).putInt(CENTER_MILLIHERTZ[key.getInt(4)]).flip());
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    private static ByteBuffer value(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }
}
