/*
 * Drives the five equalizer seekbars and frequency labels of AdvanceBoostFragment from its
 * settings manager and preference manager. initRangeBars sizes each bar to the band-level span,
 * and updateSeekBars then places the thumbs; both offset by the minimum band level, so progress 0
 * stands for the lowest level. toggleEqState reads the stored eq_state flag and passes the
 * opposite value to applyEqState. The true branch of applyEqState copies the saved defaults into
 * the stored equ_1 to equ_5 values and redraws the bars. Any view getter may return null, and each
 * null view is skipped.
 */
package evbetra.app.speakerlouder90.player;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.advanceboost.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.utils.AnalyticsHelper;
import evbetra.app.speakerlouder90.utils.SessionManager;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;

/**
 * EQ seekbar range setup, state toggling and label updates.
 */
public final class EqualizerViewsKt {

    public static final void initRangeBars(AdvanceBoostFragment fragment) {
        // Seekbar progress starts at 0, so the bar length is max minus min; e.g. levels from -1500
        // to 1500 give a max of 3000.
        int range = fragment.getSettingsManager().getMaxBandLevel() - fragment.getSettingsManager().getMinBandLevel();
        SeekBar eqSeekBar1 = fragment.getEqSeekBar1();
        if (eqSeekBar1 != null) eqSeekBar1.setMax(range);
        SeekBar eqSeekBar2 = fragment.getEqSeekBar2();
        if (eqSeekBar2 != null) eqSeekBar2.setMax(range);
        SeekBar eqSeekBar3 = fragment.getEqSeekBar3();
        if (eqSeekBar3 != null) eqSeekBar3.setMax(range);
        SeekBar eqSeekBar4 = fragment.getEqSeekBar4();
        if (eqSeekBar4 != null) eqSeekBar4.setMax(range);
        SeekBar eqSeekBar5 = fragment.getEqSeekBar5();
        if (eqSeekBar5 != null) eqSeekBar5.setMax(range);
    }

    /**
     * isOn selects the branch: true writes eq_state false and restores the band defaults, while
     * false writes eq_state true and only swaps the icon.
     */
    public static final void applyEqState(AdvanceBoostFragment fragment, boolean isOn) {
        if (isOn) {
            ImageView eqStateIcon = fragment.getEqStateIcon();
            if (eqStateIcon != null) {
                eqStateIcon.setImageResource(R.drawable.button_off);
            }
            SessionManager prefManager = fragment.getPrefManager();
            prefManager.putBoolean("eq_state", false);
            // The saved default for each band is read here and copied into the matching equ_N key
            // below, so the bars can be redrawn from it.
            int defFreq1 = SessionManager.getInt$default(fragment.getPrefManager(), "default_eq_1", 0, 2, null);
            int defFreq2 = SessionManager.getInt$default(fragment.getPrefManager(), "default_eq_2", 0, 2, null);
            int defFreq3 = SessionManager.getInt$default(fragment.getPrefManager(), "default_eq_3", 0, 2, null);
            int defFreq4 = SessionManager.getInt$default(fragment.getPrefManager(), "default_eq_4", 0, 2, null);
            int defFreq5 = SessionManager.getInt$default(fragment.getPrefManager(), "default_eq_5", 0, 2, null);
            fragment.getPrefManager().putInt("equ_1", defFreq1);
            fragment.getPrefManager().putInt("equ_2", defFreq2);
            fragment.getPrefManager().putInt("equ_3", defFreq3);
            fragment.getPrefManager().putInt("equ_4", defFreq4);
            fragment.getPrefManager().putInt("equ_5", defFreq5);
            // Must follow the putInt calls so that the bars are redrawn after the defaults are
            // stored.
            updateSeekBars(fragment);

            AnalyticsHelper.logEvent(fragment.getContext(), fragment.getLogTag(), "eqState", "");
            ControlStateUiKt.updateBoostService(fragment, true);
        } else {
            ImageView eqStateIcon = fragment.getEqStateIcon();
            if (eqStateIcon != null) {
                eqStateIcon.setImageResource(R.drawable.button_on);
            }
            fragment.getPrefManager().putBoolean("eq_state", true);
        }
    }

    public static final void updateSeekBars(AdvanceBoostFragment fragment) {
        // Reloading band levels first makes the thumb positions follow the current preferences
        // rather than older values held by the settings manager.
        fragment.getSettingsManager().loadBandLevels(fragment.getPrefManager());
        VerticalSeekBar eqSeekBar1 = fragment.getEqSeekBar1();
        // Progress is the level minus the minimum, matching the range set in initRangeBars; e.g.
        // with a minimum of -1500, a level of 600 becomes progress 2100. The band level array
        // needs at least five entries.
        if (eqSeekBar1 != null) eqSeekBar1.setProgress(fragment.getSettingsManager().getBandLevels()[0] - fragment.getSettingsManager().getMinBandLevel());
        VerticalSeekBar eqSeekBar2 = fragment.getEqSeekBar2();
        if (eqSeekBar2 != null) eqSeekBar2.setProgress(fragment.getSettingsManager().getBandLevels()[1] - fragment.getSettingsManager().getMinBandLevel());
        VerticalSeekBar eqSeekBar3 = fragment.getEqSeekBar3();
        if (eqSeekBar3 != null) eqSeekBar3.setProgress(fragment.getSettingsManager().getBandLevels()[2] - fragment.getSettingsManager().getMinBandLevel());
        VerticalSeekBar eqSeekBar4 = fragment.getEqSeekBar4();
        if (eqSeekBar4 != null) eqSeekBar4.setProgress(fragment.getSettingsManager().getBandLevels()[3] - fragment.getSettingsManager().getMinBandLevel());
        VerticalSeekBar eqSeekBar5 = fragment.getEqSeekBar5();
        if (eqSeekBar5 != null) eqSeekBar5.setProgress(fragment.getSettingsManager().getBandLevels()[4] - fragment.getSettingsManager().getMinBandLevel());
    }

    public static final void toggleEqState(AdvanceBoostFragment fragment) {
        // A stored true leads to applyEqState(false), and anything else leads to
        // applyEqState(true).
        if (SessionManager.getBoolean$default(fragment.getPrefManager(), "eq_state", false, 2, null)) {
            applyEqState(fragment, false);
        } else {
            applyEqState(fragment, true);
        }
    }

    public static final void updateEqLabels(AdvanceBoostFragment fragment) {
        if (fragment.getSettingsManager().getBandFrequencies().size() > 0) {
            // Frequencies are matched to labels by position; only indexes 0 to 4 have a label, so
            // extra entries are ignored.
            for (IndexedValue item : CollectionsKt.withIndex(fragment.getSettingsManager().getBandFrequencies())) {
                if (item.getIndex() == 0) {
                    TextView eqLabel1 = fragment.getEqLabel1();
                    if (eqLabel1 != null) {
                        // The list value is cast to CharSequence, so each frequency entry must
                        // already be text.
                        eqLabel1.setText((CharSequence) item.getValue());
                    }
                }
                if (item.getIndex() == 1) {
                    TextView eqLabel2 = fragment.getEqLabel2();
                    if (eqLabel2 != null) {
                        eqLabel2.setText((CharSequence) item.getValue());
                    }
                }
                if (item.getIndex() == 2) {
                    TextView eqLabel3 = fragment.getEqLabel3();
                    if (eqLabel3 != null) {
                        eqLabel3.setText((CharSequence) item.getValue());
                    }
                }
                if (item.getIndex() == 3) {
                    TextView eqLabel4 = fragment.getEqLabel4();
                    if (eqLabel4 != null) {
                        eqLabel4.setText((CharSequence) item.getValue());
                    }
                }
                if (item.getIndex() == 4) {
                    TextView eqLabel5 = fragment.getEqLabel5();
                    if (eqLabel5 != null) {
                        eqLabel5.setText((CharSequence) item.getValue());
                    }
                }
            }
        }
    }
}
