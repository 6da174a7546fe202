/*
 * Turns a 0-to-50 boost dial value into the scaled boost that EqualizerSettings applies, stores
 * both forms in SessionManager, and reads the raw dial value back. One shared instance is made by
 * Companion.getOrCreate, and getInstance returns null until that has run.
 */
package evbetra.app.speakerlouder90.player;

import android.util.Log;

import evbetra.app.speakerlouder90.utils.SessionManager;

public final class BoostController {
    private static BoostController instance;
    public static final BoostController.Companion Companion = new BoostController.Companion();
    private final EqualizerSettings settings;
    private final SessionManager pref;

    private BoostController(EqualizerSettings settings, SessionManager pref) {
        super();
        this.settings = settings;
        this.pref = pref;
    }

    public static final BoostController getInstance() {
        return instance;
    }

    public static final void setInstance(BoostController p0) {
        instance = p0;
    }

    /**
     * Scales the dial by 30: 50 gives 1500 and 25 gives 750.
     */
    private final int toBoostValue(int value) {
        return value * 1500 / 50;
    }

    private final int logError(String message, Exception e) {
        return Log.e(BoostController.class.getSimpleName(), message, e);
    }

    static int logError$default(BoostController controller, String message, Exception e, int mask, Object marker) {
        return controller.logError(message, (mask & 2) != 0 ? null : e);
    }

    public final void updateSystemBoost(int value) {
        String message = "UpdateSystemBoost " + value;
        logError$default(this, message, null, 2, null);
        // boost2 must be written before loadBoostSettings, which reads it back and zeroes
        // boostValue while booster_state is off, so the stored scaled value survives even while
        // the boost is disabled.
        settings.boostValue = toBoostValue(value);
        pref.putInt("boost2", settings.boostValue);
        pref.putInt("boostVAlue", value);
        settings.loadBoostSettings(pref);
    }

    public final int getBoostValue() {
        // Returns the raw dial value, not the scaled one, with 0 when nothing was stored yet.
        int value = SessionManager.getInt$default(pref, "boostVAlue", 0, 2, null);
        logError$default(this, "Boost Value " + value, null, 2, null);
        return value;
    }

    public static final class Companion {

        /**
         * Only the first call uses its arguments; later calls return the existing instance
         * unchanged.
         */
        public final BoostController getOrCreate(EqualizerSettings settings, SessionManager sessionManager) {
            if (BoostController.getInstance() == null) {
                BoostController.setInstance(new BoostController(settings, sessionManager));
            }
            return BoostController.getInstance();
        }

        private Companion() {
            super();
        }
    }
}
