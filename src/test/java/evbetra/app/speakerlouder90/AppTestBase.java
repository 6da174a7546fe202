/*
 * A base class for Robolectric tests of the app. Before each test it clears the singletons, click
 * counters, static billing client, ad state and owned purchases that would otherwise carry over
 * from earlier tests. It also gives tests helpers for reflective static and field access, idling
 * the main looper, launching MainActivity, and bringing up the boost service the way the system
 * does after it is started and bound. A last helper counts the audio effects that are still live.
 */
package evbetra.app.speakerlouder90;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.IBinder;

import com.android.billingclient.api.TestPurchases;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;

import java.lang.reflect.Field;
import java.util.Collections;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.player.BoostController;
import evbetra.app.speakerlouder90.player.EqualizerSettings;
import evbetra.app.speakerlouder90.player.VolumeController;
import evbetra.app.speakerlouder90.service.SpeakerBoostService;
import evbetra.app.speakerlouder90.utils.AdManager;
import evbetra.app.speakerlouder90.utils.ClickCounter;
import evbetra.app.speakerlouder90.utils.IapBillingActivity;
import evbetra.app.speakerlouder90.utils.SessionManager;

/**
 * Resets the process-wide state the app keeps in statics (Robolectric keeps statics between tests)
 * and does what the platform would do for a started, bound service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context app;
    protected SessionManager prefs;

    @Before
    public void resetAppState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Uses the "app_session" file, the same one the app's screens read.
        prefs = SessionManager.getInstance(app);
        // The singletons are cleared so that no test works with controllers or effects left over
        // from an earlier one.
        EqualizerSettings.setInstance(null);
        BoostController.setInstance(null);
        VolumeController.setInstance(null);
        ClickCounter.instance.setButtonClickCount(0);
        ClickCounter.instance.setScreenOpenCount(0);
        // These statics have no setter, so they are cleared through reflection. If one of these
        // fields is renamed, getDeclaredField throws and every test fails here.
        setStatic(IapBillingActivity.class, "billingClient", null);
        setStatic(AdManager.class, "instance", null);
        setStatic(AdManager.class, "interstitialAd", null);
        // Every test starts with no lifetime pass owned.
        TestPurchases.ownLifetimePass(false);
    }

    /**
     * Works only for static fields, because Field.set with a null owner throws for an instance
     * field.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Reads a field declared on the object's own class only, because getDeclaredField does not
     * search superclasses.
     */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static void idle() {
        // Runs the tasks that are due now on the main looper, without moving its clock forward.
        shadowOf(getMainLooper()).idle();
    }

    protected MainActivity startMain() {
        // setup takes the activity through create, start, post-create, resume and visible, and
        // idle then runs the work posted during those steps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Creates the boost service the way the system does after startForegroundService, reports it
     * as running, lets binding to it reach its Messenger and connects the bindings made before.
     */
    protected SpeakerBoostService startBoostService() {
        // Only onCreate runs here; onStartCommand is never called.
        SpeakerBoostService service = Robolectric.buildService(SpeakerBoostService.class).create().get();
        ComponentName name = new ComponentName(app, SpeakerBoostService.class);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        // Listing the service as running makes ActivityManager report it to code that checks
        // whether the service is running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        IBinder binder = service.onBind(new Intent(app, SpeakerBoostService.class));
        // Any bindService call made after this for the component is connected to this binder.
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(name, binder);
        idle();
        // Bindings made before this point could not connect because the binder did not exist yet,
        // so they are told about it directly.
        for (ServiceConnection connection : shadowOf((android.app.Application) app).getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
        return service;
    }

    /**
     * Reads the private effect field of the shared EqualizerSettings.
     */
    protected static LoudnessEnhancer loudnessEnhancer() throws Exception {
        return (LoudnessEnhancer) field(EqualizerSettings.getInstance(), "loudnessEnhancer");
    }

    protected static Equalizer equalizer() throws Exception {
        return (Equalizer) field(EqualizerSettings.getInstance(), "equalizer");
    }

    /**
     * Counts the effects Robolectric created that are not yet released, since getEnabled throws
     * IllegalStateException on a released effect. For example, three effects created with one
     * released gives 2.
     */
    protected static int liveEffects() {
        int live = 0;
        for (AudioEffect effect : ShadowAudioEffect.getAudioEffects()) {
            try {
                effect.getEnabled();
                live++;
            } catch (IllegalStateException released) {
                // released effects throw
            }
        }
        return live;
    }
}
