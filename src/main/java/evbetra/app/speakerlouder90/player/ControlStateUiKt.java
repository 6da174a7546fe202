/*
 * Keeps the advance-boost screen's dials, labels, on/off icons and stored states in step with the
 * boost and volume controllers, and tells the audio service to pick up changes. updateState
 * re-applies the stored volume and booster states on screen. updateBoostState flips the booster,
 * rescales the stored boost through BoostController, redraws the dial via updateBoost and then
 * notifies the service through updateBoostService. Both dials share one mapping: progress becomes
 * a rotation of -150 degrees plus 5.8 per step, and a label percent of progress/50*100 minus 2.
 */
package evbetra.app.speakerlouder90.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.advanceboost.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.billing.ServiceController;
import evbetra.app.speakerlouder90.ui.AnalogController;
import evbetra.app.speakerlouder90.utils.AnalyticsHelper;
import evbetra.app.speakerlouder90.utils.SessionManager;

public final class ControlStateUiKt {

    public static final void updateBoost(AdvanceBoostFragment fragment) {
        AnalogController controller = fragment.getBoosterController();
        if (controller != null) {
            // The stored dial value is shifted up by one, so a stored 0 shows as progress 1 and,
            // through the label formula, reads as 0.
            controller.setProgress(fragment.getSystemBoost().getBoostValue() + 1);
        }
        // The drawing uses the progress read back from the controller, or 0 when there is no
        // controller.
        updateBoost(fragment, controller != null ? controller.getProgress() : 0);
    }

    public static final void updateBoost(AdvanceBoostFragment fragment, int progress) {
        ImageView view = fragment.getBoosterIndicator();
        if (view != null) {
            // Progress 0 points at -150 degrees, progress 25 at -5 and progress 51 at 145.8.
            view.setRotation(-150 + progress * 5.8F);
        }
        StringBuilder builder = new StringBuilder();
        Activity activity = fragment.getActivity();
        Resources resources;
        String string;
        if (activity != null && (resources = activity.getResources()) != null) {
            // Without an attached activity the prefix is null, and StringBuilder then appends the
            // text null.
            string = resources.getString(R.string.booster);
        } else {
            string = null;
        }
        // Progress 51 gives 102 minus 2, which is 100; progress 1 gives 0.
        String text = builder.append(string).append(' ').append((int) (progress / 50.0F * 100) - 2).toString();
        TextView label = fragment.getBoosterLabel();
        if (label != null) {
            label.setText(text);
        }
    }

    /**
     * When the service is running it is bound if no messenger exists, then told code 3 for true,
     * or code 2 for false, so it keeps running with the reloaded settings; otherwise it is updated
     * to run only while a boost or an equalizer is present.
     */
    public static final void updateBoostService(AdvanceBoostFragment fragment, boolean state) {
        FragmentActivity activity = fragment.getActivity();
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        // A fragment that is not attached to MainActivity falls through to the else branch.
        if (mainActivity != null && ServiceController.isMyServiceRunning(mainActivity)) {
            AnalyticsHelper.logEvent(fragment.getContext(), fragment.getLogTag(),
                    "updateBoostService", "sendMessage");
            FragmentActivity activity2 = fragment.getActivity();
            MainActivity mainActivity2 = activity2 instanceof MainActivity ? (MainActivity) activity2 : null;
            // Binding is started only when MainActivity holds no messenger yet; the message below
            // is sent in both cases.
            if ((mainActivity2 != null ? mainActivity2.getMessenger() : null) == null) {
                FragmentActivity activity3 = fragment.getActivity();
                MainActivity mainActivity3 = activity3 instanceof MainActivity ? (MainActivity) activity3 : null;
                if (mainActivity3 != null) {
                    ServiceController.bind(mainActivity3);
                }
            }
            if (state) {
                FragmentActivity activity3 = fragment.getActivity();
                MainActivity mainActivity3 = activity3 instanceof MainActivity ? (MainActivity) activity3 : null;
                if (mainActivity3 != null) {
                    ServiceController.sendMessage(mainActivity3, 3, 0, 0);
                }
            } else {
                FragmentActivity activity3 = fragment.getActivity();
                MainActivity mainActivity3 = activity3 instanceof MainActivity ? (MainActivity) activity3 : null;
                if (mainActivity3 != null) {
                    ServiceController.sendMessage(mainActivity3, 2, 0, 0);
                }
            }
        } else {
            Context context = fragment.getContext();
            String screenName = fragment.getLogTag();
            boolean hasBoost = fragment.getSettingsManager().hasBoost();
            AnalyticsHelper.logEvent(context, screenName, "updateBoostService",
                    "UpdateService " + hasBoost + " || " + fragment.getSettingsManager().hasEqualizer());
            FragmentActivity activity2 = fragment.getActivity();
            MainActivity mainActivity2 = activity2 instanceof MainActivity ? (MainActivity) activity2 : null;
            if (mainActivity2 != null) {
                ServiceController.updateService(mainActivity2,
                        fragment.getSettingsManager().hasBoost()
                                || fragment.getSettingsManager().hasEqualizer());
            }
        }
    }

    public static void updateBoostService$default(AdvanceBoostFragment fragment, boolean state, int mask, Object marker) {
        // Bit 1 of mask replaces state with false.
        updateBoostService(fragment, (mask & 1) != 0 ? false : state);
    }

    public static final void updateBoostState(AdvanceBoostFragment fragment, boolean state) {
        // state true switches the booster off: the off icon is shown and booster_state is stored
        // false. state false does the reverse.
        if (state) {
            ImageView view = fragment.getBoostStateIcon();
            if (view != null) {
                view.setImageResource(R.drawable.button_off);
            }
            fragment.getPrefManager().putBoolean("booster_state", false);
        } else {
            ImageView view = fragment.getBoostStateIcon();
            if (view != null) {
                view.setImageResource(R.drawable.button_on);
            }
            fragment.getPrefManager().putBoolean("booster_state", true);
        }
        // Re-saving the current dial value makes BoostController recompute the scaled boost under
        // the new booster_state, so a switched-off booster loads as 0.
        fragment.getSystemBoost().updateSystemBoost(fragment.getSystemBoost().getBoostValue());
        updateBoost(fragment);
        AnalyticsHelper.logEvent(fragment.getContext(), fragment.getLogTag(),
                "updateBoostState", "");
        // Always passes false, so a running service gets code 2 and reloads the boost.
        updateBoostService$default(fragment, false, 1, null);
    }

    public static final void updateState(AdvanceBoostFragment fragment) {
        SessionManager sessionManager = fragment.getPrefManager();
        // Both checks pass the opposite of the stored flag, because updateVolumeState and
        // updateBoostState treat true as off; each stored state is thereby written back unchanged
        // and re-applied.
        if (SessionManager.getBoolean$default(sessionManager, "volume_state", false, 2, null)) {
            updateVolumeState(fragment, false);
        } else {
            updateVolumeState(fragment, true);
        }
        // A missing booster_state counts as on here.
        if (fragment.getPrefManager().getBoolean("booster_state", true)) {
            updateBoostState(fragment, false);
        } else {
            updateBoostState(fragment, true);
        }
    }

    public static final void updateVol(AdvanceBoostFragment fragment) {
        AnalogController controller = fragment.getVolumeController();
        if (controller != null) {
            // This uses the same one-step shift as updateBoost. The value comes from
            // VolumeController.getVolume, which may read the live system volume once.
            controller.setProgress(fragment.getSystemVolume().getVolume() + 1);
        }
        updateVol(fragment, controller != null ? controller.getProgress() : 0);
    }

    public static final void updateVol(AdvanceBoostFragment fragment, int progress) {
        ImageView view = fragment.getVolumeIndicator();
        if (view != null) {
            view.setRotation(-150 + progress * 5.8F);
        }
        StringBuilder builder = new StringBuilder();
        Activity activity = fragment.getActivity();
        Resources resources;
        String string;
        if (activity != null && (resources = activity.getResources()) != null) {
            string = resources.getString(R.string.volume);
        } else {
            string = null;
        }
        // The same label rule as the boost label applies: progress 26 gives 52 minus 2, which is
        // 50.
        String text = builder.append(string).append(' ').append((int) (progress / 50.0F * 100) - 2).toString();
        TextView label = fragment.getVolumeLabel();
        if (label != null) {
            label.setText(text);
        }
    }

    /**
     * state true mutes the music stream and stores volume_state false; state false unmutes it and
     * stores true.
     */
    public static final void updateVolumeState(AdvanceBoostFragment fragment, boolean state) {
        ImageView view = fragment.getMuteStateIcon();
        SessionManager sessionManager;
        boolean volumeOn;
        if (state) {
            if (view != null) {
                view.setImageResource(R.drawable.button_off);
            }
            sessionManager = fragment.getPrefManager();
            volumeOn = false;
        } else {
            if (view != null) {
                view.setImageResource(R.drawable.button_on);
            }
            sessionManager = fragment.getPrefManager();
            volumeOn = true;
        }
        sessionManager.putBoolean("volume_state", volumeOn);
        // The mute call follows the same flag, so the icon, the preference and the stream change
        // together.
        fragment.getSystemVolume().mute(state);
    }
}
