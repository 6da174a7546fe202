/*
 * Bridges a 0-to-50 volume dial and the music stream through AudioManager, storing the dial value
 * under vol_level. systemSetVolume saves the dial value and sets the stream. getVolume returns
 * either a one-off reading of the live stream, when CommonFunc's flag asks for it, or the stored
 * dial value. One shared instance comes from Companion.getOrCreate.
 */
package evbetra.app.speakerlouder90.player;

import android.media.AudioManager;

import evbetra.app.speakerlouder90.utils.CommonFunc;
import evbetra.app.speakerlouder90.utils.SessionManager;

public final class VolumeController {
    private static VolumeController instance;
    public static final VolumeController.Companion Companion = new VolumeController.Companion();
    private final AudioManager am;
    private final SessionManager pref;

    private VolumeController(AudioManager am, SessionManager pref) {
        super();
        this.am = am;
        this.pref = pref;
    }

    public static final VolumeController getInstance() {
        return instance;
    }

    public static final void setInstance(VolumeController p0) {
        instance = p0;
    }

    // maps a dial value (0..50) onto the stream's volume range, never rounding a non-zero value down to 0
    private final int toSystemVolume(int value, int maxVolume) {
        if (value <= 0) {
            return 0;
        }
        // With a maximum of 15, value 2 gives 30/50 = 0, which is raised to 1, while 50 gives 15.
        int volume = maxVolume * value / 50;
        return volume == 0 ? 1 : volume;
    }

    private final int getMaxVolume() {
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private final int getCurrentVolume() {
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public final AudioManager getAudioManager() {
        return am;
    }

    public final void mute(boolean mute) {
        am.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }

    public final void systemSetVolume(int value) {
        // The raw dial value is stored rather than the stream volume, so getVolume can return it
        // without rounding loss.
        pref.putInt("vol_level", value);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, toSystemVolume(value, getMaxVolume()), 0);
    }

    public final int getVolume() {
        CommonFunc commonFunc = CommonFunc.INSTANCE;
        int volume;
        if (commonFunc.getReadSystemVolume()) {
            // The flag is cleared at once, so only the next read after it is set uses the live
            // stream.
            commonFunc.setReadSystemVolume(false);
            // Converts back to the dial scale: stream volume 7 of 15 gives 350/15 = 23.
            volume = getCurrentVolume() * 50 / getMaxVolume();
        } else {
            volume = SessionManager.getInt$default(pref, "vol_level", 0, 2, null);
        }
        return volume;
    }

    public static final class Companion {

        /**
         * Only the first call uses its arguments; later calls return the existing instance.
         */
        public final VolumeController getOrCreate(AudioManager am, SessionManager sessionManager) {
            if (VolumeController.getInstance() == null) {
                VolumeController.setInstance(new VolumeController(am, sessionManager));
            }
            return VolumeController.getInstance();
        }

        private Companion() {
            super();
        }
    }
}
