package evbetra.app.speakerlouder90.advanceboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.service.NotificationListener;
import evbetra.app.speakerlouder90.service.SpeakerBoostService;
import evbetra.app.speakerlouder90.ui.AnalogController;

public class AdvanceBoostFragmentTest extends AppTestBase {

    private MainActivity main;

    /** Starts the app with the boost service running and taps the advanced tab. */
    private void showAdvanced() {
        main = startMain();
        startBoostService();
        main.findViewById(R.id.btn_advanced).performClick();
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }

    /** The dial reports its current position to its listener on every touch event of a tap. */
    private void turn(int dialId, int position) {
        AnalogController dial = main.findViewById(dialId);
        dial.setProgress(position);
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    // Job 8 from a fresh install: band labels and range before any service runs, the app starting
    // the service, a band drag (turning the EQ on) applied by it, EQ off restores defaults.
    @Test
    public void equalizerLabelsBandsAndOff() throws Exception {
        main = startMain();
        click(R.id.btn_advanced);
        assertEquals("60Hz 230Hz 910Hz 3.6KHz 14KHz", text(R.id.tv_eq_1) + " " + text(R.id.tv_eq_2) + " "
                + text(R.id.tv_eq_3) + " " + text(R.id.tv_eq_4) + " " + text(R.id.tv_eq_5));
        SeekBar band1 = main.findViewById(R.id.seekBar1);
        assertEquals(3000, band1.getMax());
        assertFalse(prefs.getBoolean("eq_state"));
        assertEquals(SpeakerBoostService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        startBoostService();

        band1.setProgress(1800);
        shadowOf(band1).getOnSeekBarChangeListener().onProgressChanged(band1, 1800, true);
        idle();
        assertTrue(prefs.getBoolean("eq_state"));
        assertEquals(300, prefs.getInt("equ_1"));
        assertEquals(300, equalizer().getBandLevel((short) 0));

        click(R.id.tv_eq_off);
        assertFalse(prefs.getBoolean("eq_state"));
        assertEquals(0, prefs.getInt("default_eq_1")); // the flat device's own level
        assertEquals(0, prefs.getInt("equ_1"));
        assertEquals(0, equalizer().getBandLevel((short) 0));
    }

    // Job 9: the volume dial sets the music volume; the switch mutes and unmutes.
    @Test
    public void volumeDialAndSwitch() {
        showAdvanced();
        turn(R.id.analog_volume, 26);
        assertEquals(25, prefs.getInt("vol_level"));
        assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 25 / 50,
                audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(audio().isStreamMute(AudioManager.STREAM_MUSIC));

        click(R.id.tv_volume_off);
        assertTrue(audio().isStreamMute(AudioManager.STREAM_MUSIC));
        click(R.id.tv_volume_on);
        assertFalse(audio().isStreamMute(AudioManager.STREAM_MUSIC));
    }

    // Job 10: the booster dial stores the boost and the service applies the gain; booster off zeroes it.
    @Test
    public void boosterDialAndOff() throws Exception {
        showAdvanced();
        turn(R.id.analog_booster, 21);
        assertEquals(20, prefs.getInt("boostVAlue"));
        assertEquals(600, prefs.getInt("boost2"));
        assertEquals(4500f, loudnessEnhancer().getTargetGain(), 0.1f);

        click(R.id.tv_booster_off);
        assertFalse(prefs.getBoolean("booster_state", true));
        assertEquals(0f, loudnessEnhancer().getTargetGain(), 0.1f);
    }

    // Job 10 rule: the booster cannot be switched on while the volume is off; only a toast shows.
    @Test
    public void boosterOnNeedsVolumeOn() throws Exception {
        showAdvanced();
        click(R.id.tv_booster_off);
        click(R.id.tv_volume_off);
        click(R.id.tv_booster_on);
        assertEquals(app.getString(R.string.e_volume_off), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("booster_state", true));
        assertTrue(audio().isStreamMute(AudioManager.STREAM_MUSIC));
    }

    // Job 10 rule: the boost never passes maximumBoost2 / 2, whether a gesture ends on a move past
    // it or a stored boost is already above it (AnalogController's mode-2 cap); the volume dial has
    // no cap.
    @Test
    public void boosterCappedAtHalfTheMaximum() throws Exception {
        prefs.putString("maximumBoost2", "40");
        showAdvanced();
        AnalogController booster = main.findViewById(R.id.analog_booster);
        booster.setProgress(14);
        booster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        booster.setProgress(24);
        booster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals(20, prefs.getInt("boostVAlue"));
        assertEquals(600, prefs.getInt("boost2"));
        assertEquals(4500f, loudnessEnhancer().getTargetGain(), 0.1f);
        assertEquals(21, booster.getProgress());

        prefs.putInt("boostVAlue", 30);
        turn(R.id.analog_volume, 41);
        assertEquals(40, prefs.getInt("vol_level"));
        turn(R.id.analog_booster, 5);
        assertEquals(20, prefs.getInt("boostVAlue"));
    }

    // Job 11: with notification access, the buttons reach the first active session and its title shows.
    @Test
    public void mediaControlsReachActiveSession() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        MediaController session = addPlayingSession();
        showAdvanced();
        assertEquals("Song A", text(R.id.tv_song_title));

        click(R.id.iv_play_pause);
        click(R.id.iv_fwd);
        click(R.id.iv_bwd);
        shadowOf(session).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 0f).build());
        click(R.id.iv_play_pause);
        assertEquals("[registerCallback, pause, next, previous, play]", sessionCalls.toString());
    }

    // Job 11 rule: without notification access no session is connected and the buttons do nothing.
    @Test
    public void mediaControlsNeedNotificationAccess() {
        addPlayingSession();
        showAdvanced();
        click(R.id.iv_play_pause);
        click(R.id.iv_fwd);
        assertTrue(sessionCalls.isEmpty());
        assertNotEquals("Song A", text(R.id.tv_song_title));
    }

    private final List<String> sessionCalls = new ArrayList<>();

    /**
     * A playing session titled "Song A". Robolectric's MediaSession binders are null proxies, so the
     * controller's session binder here records the transport calls that reach it.
     */
    private MediaController addPlayingSession() {
        Object identity = new Object();
        ISessionController binder = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return method.invoke(identity, args);
                    sessionCalls.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : null;
                });
        MediaController controller = new MediaController(app, new MediaSession.Token(Process.myUid(), binder));
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song A").build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        MediaSessionManager manager = (MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE);
        shadowOf(manager).addController(controller);
        return controller;
    }
}
