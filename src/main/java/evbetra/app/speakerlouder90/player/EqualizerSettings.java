/*
 * Holds one process-wide LoudnessEnhancer and Equalizer on the global output session, together
 * with the band levels and the boost value, and applies them. The usual order is getOrCreate, then
 * setupEffects(true) to build the effects, then loadSettings to pull the boost and band levels
 * from SessionManager, then applyEqualizer and applyLoudness to push them to the effects; release
 * tears both effects down. boostValue is written directly by BoostController and also through
 * loadBoostSettings, and hasBoost and hasEqualizer tell the service layer whether anything needs
 * to run.
 */
package evbetra.app.speakerlouder90.player;

import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.util.Log;

import evbetra.app.speakerlouder90.utils.SessionManager;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.collections.IndexedValue;

public final class EqualizerSettings {
    private static EqualizerSettings instance;
    public static final EqualizerSettings.Companion Companion = new EqualizerSettings.Companion();
    /**
     * Holds the scaled boost, which is 30 times the dial value when set through BoostController; 0
     * means no boost.
     */
    public int boostValue;
    /**
     * Holds the band count reported by the equalizer; it stays 0 until setupEffects succeeds, and
     * the band loops then do nothing.
     */
    private short numberOfBands;
    private Equalizer equalizer;
    private LoudnessEnhancer loudnessEnhancer;
    private short minBandLevel;
    private short maxBandLevel;
    private boolean shape;
    // true while the effects are not set up; state changes are ignored then
    private boolean effectsReleased;
    /**
     * Always has five slots, filled from equ_1 to equ_5; only the first numberOfBands of them are
     * written to the equalizer.
     */
    private int[] bandLevels;

    private EqualizerSettings() {
        super();
        shape = true;
        effectsReleased = true;
        bandLevels = new int[]{0, 0, 0, 0, 0};
    }

    public static final EqualizerSettings getInstance() {
        return instance;
    }

    public static final void setInstance(EqualizerSettings p0) {
        instance = p0;
    }

    private final void saveBandLevels(SessionManager sessionManager) {
        // Only bands 0 to 4 have keys, and any further band is skipped by the default case. Each
        // band's current hardware level is stored twice, under default_eq_n and equ_n, and 0 is
        // stored when there is no equalizer.
        short bands = this.numberOfBands;
        for (int i = 0; i < bands; i++) {
            short level;
            String key;
            switch (i) {
                case 0:
                    sessionManager.putInt("default_eq_1", equalizer != null ? (int) equalizer.getBandLevel((short) 0) : 0);
                    level = equalizer != null ? equalizer.getBandLevel((short) 0) : (short) 0;
                    key = "equ_1";
                    break;
                case 1:
                    sessionManager.putInt("default_eq_2", equalizer != null ? (int) equalizer.getBandLevel((short) 1) : 0);
                    level = equalizer != null ? equalizer.getBandLevel((short) 1) : (short) 0;
                    key = "equ_2";
                    break;
                case 2:
                    sessionManager.putInt("default_eq_3", equalizer != null ? (int) equalizer.getBandLevel((short) 2) : 0);
                    level = equalizer != null ? equalizer.getBandLevel((short) 2) : (short) 0;
                    key = "equ_3";
                    break;
                case 3:
                    sessionManager.putInt("default_eq_4", equalizer != null ? (int) equalizer.getBandLevel((short) 3) : 0);
                    level = equalizer != null ? equalizer.getBandLevel((short) 3) : (short) 0;
                    key = "equ_4";
                    break;
                case 4:
                    sessionManager.putInt("default_eq_5", equalizer != null ? (int) equalizer.getBandLevel((short) 4) : 0);
                    level = equalizer != null ? equalizer.getBandLevel((short) 4) : (short) 0;
                    key = "equ_5";
                    break;
                default:
                    continue;
            }
            sessionManager.putInt(key, level);
        }
    }

    private final int logError(String message, Exception e) {
        return Log.e(EqualizerSettings.class.getSimpleName() + " " + hashCode(), message, e);
    }

    /**
     * Bit 2 of mask drops the exception. Every call in this class passes 2, so these entries are
     * logged at error level with no stack trace.
     */
    static int logError$default(EqualizerSettings settings, String message, Exception e, int mask, Object marker) {
        return settings.logError(message, (mask & 2) != 0 ? null : e);
    }

    /**
     * Bit 1 of mask makes starter false, which selects the non-forcing path of applyLoudness.
     */
    public static void applyLoudness$default(EqualizerSettings settings, boolean starter, int mask, Object marker) {
        if ((mask & 1) != 0) {
            starter = false;
        }
        settings.applyLoudness(starter);
    }

    public static void setEnabledState$default(EqualizerSettings settings, boolean enableCheck, int mask, Object marker) {
        settings.setEnabledState((mask & 1) != 0 ? false : enableCheck);
    }

    public final void setupEffects(boolean enableCheck) {
        // Runs only when asked and when neither effect exists, so repeated calls do not stack
        // effects. Each effect has its own try, so a failed LoudnessEnhancer still lets the
        // Equalizer be built, and effectsReleased turns false as soon as either effect is created.
        if (enableCheck && this.loudnessEnhancer == null && this.equalizer == null) {
            try {
                logError$default(this, "Trying LoudnessEnhancer", null, 2, null);
                // Session 0 attaches the effect to the global output mix rather than to one
                // player.
                LoudnessEnhancer enhancer = new LoudnessEnhancer(0);
                this.loudnessEnhancer = enhancer;
                if (!enhancer.getEnabled()) {
                    enhancer.setEnabled(true);
                }
                effectsReleased = false;
                logError$default(this, "LE set", null, 2, null);
            } catch (Exception e) {
                logError$default(this, "LoudnessEnhancer Exception " + e, null, 2, null);
                this.loudnessEnhancer = null;
            }
            try {
                Equalizer eq = new Equalizer(87654325, 0);
                this.equalizer = eq;
                if (!eq.getEnabled()) {
                    eq.setEnabled(true);
                }
                numberOfBands = eq.getNumberOfBands();
                logError$default(this, "Set up equalizer, have " + (int) numberOfBands + " bands", null, 2, null);
                // This is the band level range in millibels, exposed through getMinBandLevel and
                // getMaxBandLevel.
                minBandLevel = eq.getBandLevelRange()[0];
                maxBandLevel = eq.getBandLevelRange()[1];
                logError$default(this, "range " + (int) minBandLevel + " " + (int) maxBandLevel, null, 2, null);
                effectsReleased = false;
            } catch (Exception e) {
                logError("Eq Exception ", e);
                this.equalizer = null;
            }
        }
    }

    public final void release() {
        // Disabling runs first, while effectsReleased is still false, because once it becomes true
        // setEnabledState skips both effects.
        setEnabledState$default(this, false, 1, null);
        if (this.loudnessEnhancer != null) {
            logError$default(this, "Destroying le", null, 2, null);
            this.loudnessEnhancer.release();
            effectsReleased = true;
            this.loudnessEnhancer = null;
        }
        if (this.equalizer != null) {
            logError$default(this, "Destroying equalizer", null, 2, null);
            this.equalizer.release();
            effectsReleased = true;
            this.equalizer = null;
        }
    }

    public final int[] getBandLevels() {
        return bandLevels;
    }

    public final ArrayList<String> getBandFrequencies() {
        ArrayList<String> list = new ArrayList<>();
        try {
            Equalizer eq = this.equalizer;
            if (eq != null) {
                short bands = this.numberOfBands;
                for (int i = 0; i < bands; i++) {
                    // center frequency is given in milliHertz
                    float hertz = eq.getCenterFreq((short) i) / 1000.0F;
                    int wholeHertz = (int) hertz;
                    String label;
                    // More than three digits of whole Hertz switches the label to KHz. For
                    // example, 14000 Hz gives 14.0, which is even, so the label is 14KHz; 3600 Hz
                    // gives 3.6KHz; 230 Hz stays 230Hz.
                    if (String.valueOf(wholeHertz).length() > 3) {
                        float kiloHertz = hertz / 1000.0F;
                        if (kiloHertz % 2 == 0.0F) {
                            label = (int) kiloHertz + "KHz";
                        } else {
                            label = kiloHertz + "KHz";
                        }
                    } else {
                        label = wholeHertz + "Hz";
                    }
                    list.add(label);
                }
            }
        } catch (RuntimeException e) {
            // A failing query returns only the labels built so far.
            logError("setEqualizer Exception", e);
        }
        return list;
    }

    public final short getMaxBandLevel() {
        return maxBandLevel;
    }

    public final short getMinBandLevel() {
        return minBandLevel;
    }

    public final boolean hasBoost() {
        return boostValue > 0;
    }

    public final boolean hasEqualizer() {
        // Tells only whether an Equalizer object exists, not whether it is enabled.
        return equalizer != null;
    }

    public final void loadBoostSettings(SessionManager pref) {
        // booster_state gates the boost: when it is off or missing, boostValue becomes 0 whatever
        // boost2 holds, so hasBoost reports false.
        boostValue = SessionManager.getBoolean$default(pref, "booster_state", false, 2, null)
                ? SessionManager.getInt$default(pref, "boost2", 0, 2, null) : 0;
        shape = pref.getBoolean("shape", true);
        logError$default(this, "BoostValue -> " + boostValue + " Shape " + shape, null, 2, null);
    }

    /**
     * With no default_eq_1 stored yet, the current hardware levels are written first and then read
     * back into bandLevels.
     */
    public final void loadBandLevels(SessionManager sessionManager) {
        if (!sessionManager.contains("default_eq_1")) {
            saveBandLevels(sessionManager);
        }
        // All five keys are read whatever numberOfBands is, with 0 for any key that was never
        // written.
        this.bandLevels[0] = SessionManager.getInt$default(sessionManager, "equ_1", 0, 2, null);
        this.bandLevels[1] = SessionManager.getInt$default(sessionManager, "equ_2", 0, 2, null);
        this.bandLevels[2] = SessionManager.getInt$default(sessionManager, "equ_3", 0, 2, null);
        this.bandLevels[3] = SessionManager.getInt$default(sessionManager, "equ_4", 0, 2, null);
        this.bandLevels[4] = SessionManager.getInt$default(sessionManager, "equ_5", 0, 2, null);
    }

    /**
     * Reloads everything the service applies: the boost and then the band levels.
     */
    public final void loadSettings(SessionManager sessionManager) {
        loadBoostSettings(sessionManager);
        loadBandLevels(sessionManager);
    }

    public final void applyEqualizer() {
        try {
            // Both effects are re-enabled before the levels are written, since setBandLevel is
            // only attempted on an enabled equalizer.
            if (this.equalizer != null && !this.equalizer.getEnabled()) {
                this.equalizer.setEnabled(true);
            }
            if (this.loudnessEnhancer != null && !this.loudnessEnhancer.getEnabled()) {
                this.loudnessEnhancer.setEnabled(true);
            }
            for (IndexedValue<Integer> band : ArraysKt.withIndex(bandLevels)) {
                // Slots beyond the equalizer's band count are ignored, so a three-band equalizer
                // uses only the first three stored levels.
                if (band.getIndex() < numberOfBands) {
                    if (this.equalizer != null && this.equalizer.getEnabled()) {
                        this.equalizer.setBandLevel((short) band.getIndex(), (short) band.getValue().intValue());
                    }
                }
            }
        } catch (UnsupportedOperationException e) {
            logError("setEqualizer Exception", e);
            // The equalizer is switched off after an UnsupportedOperationException; other
            // exceptions are not caught here.
            if (this.equalizer != null) {
                this.equalizer.setEnabled(false);
            }
        }
    }

    public final void applyLoudness(boolean starter) {
        if (this.loudnessEnhancer != null) {
            // Maps the scaled boost to a target gain in millibels: 1500 gives 11250, and 300 (dial
            // 10) gives 2250.
            int gain = boostValue * 750 / 100;
            StringBuilder builder = new StringBuilder().append("setting loudness boost to Boost value ").append(boostValue)
                    .append(' ').append(gain).append(" in state ");
            LoudnessEnhancer enhancer = this.loudnessEnhancer;
            builder.append(enhancer != null ? Boolean.valueOf(enhancer.getEnabled()) : null).append(" ");
            builder.append(enhancer != null ? Boolean.valueOf(enhancer.hasControl()) : null);
            logError$default(this, builder.toString(), null, 2, null);
            try {
                // With starter true, the enhancer's on state is forced to match whether the gain
                // is positive. Otherwise an enabled enhancer is left on, and a disabled one is
                // turned on only for a positive gain.
                if (starter) {
                    if (this.loudnessEnhancer != null) {
                        this.loudnessEnhancer.setEnabled(gain > 0);
                    }
                } else if (this.loudnessEnhancer != null && !this.loudnessEnhancer.getEnabled()) {
                    this.loudnessEnhancer.setEnabled(gain > 0);
                }
                if (this.equalizer != null && !this.equalizer.getEnabled()) {
                    this.equalizer.setEnabled(true);
                }
                if (this.loudnessEnhancer != null) {
                    // The gain is set even when it is 0, so an enhancer left enabled then adds
                    // nothing.
                    this.loudnessEnhancer.setTargetGain(gain);
                }
            } catch (Exception e) {
                logError("setEqualizer Exception", e);
            }
        }
    }

    public final void setEnabledState(boolean enableCheck) {
        // Nothing changes while effectsReleased is true, which is before setupEffects has created
        // an effect or after release.
        if (this.loudnessEnhancer != null && !effectsReleased) {
            logError$default(this, "loudnessEnhancer state -> " + enableCheck, null, 2, null);
            this.loudnessEnhancer.setEnabled(enableCheck);
        }
        if (this.equalizer != null && !effectsReleased) {
            logError$default(this, "equalizer state -> " + enableCheck, null, 2, null);
            this.equalizer.setEnabled(enableCheck);
        }
    }

    public static final class Companion {

        public final EqualizerSettings getOrCreate() {
            // Creates the single instance lazily; the constructor starts with the effects released
            // and five zero band levels.
            if (EqualizerSettings.getInstance() == null) {
                EqualizerSettings.setInstance(new EqualizerSettings());
            }
            return EqualizerSettings.getInstance();
        }

        private Companion() {
            super();
        }
    }
}
