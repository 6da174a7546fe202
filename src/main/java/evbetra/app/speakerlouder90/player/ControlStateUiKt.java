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

    /**
     * The stored dial value is shifted by one before going to the dial, and the text and indicator
     * are then drawn from whatever the dial actually holds.
     */
    public static final void updateBoost(AdvanceBoostFragment $this$updateBoost) {
        AnalogController controller = $this$updateBoost.getBoosterController();
        if (controller != null) {
            controller.setProgress($this$updateBoost.getSystemBoost().getBoostValue() + 1);
        }
        AnalogController controller1 = $this$updateBoost.getBoosterController();
        updateBoost($this$updateBoost, controller1 != null ? controller1.getProgress() : 0);
    }

    public static final void updateBoost(AdvanceBoostFragment $this$updateBoost, int progress) {
        ImageView view = $this$updateBoost.getBoosterIndicator();
        if (view != null) {
            // The indicator turns from -150 degrees by 5.8 degrees per step, so 50 gives 140
            // degrees.
            view.setRotation(-150 + progress * 5.8F);
        }
        StringBuilder builder = new StringBuilder();
        Activity activity = $this$updateBoost.getActivity();
        Resources resources;
        String string;
        if (activity != null && (resources = activity.getResources()) != null) {
            string = resources.getString(R.string.booster);
        } else {
            string = null;
        }
        // The percentage subtracts 2 to offset the +1 added when setting the dial, e.g. 26 gives
        // 50; with no activity the label text is "null".
        String text = builder.append(string).append(' ').append((int) (progress / 50.0F * 100) - 2).toString();
        TextView view1 = $this$updateBoost.getBoosterLabel();
        if (view1 != null) {
            view1.setText(text);
        }
    }

    /**
     * When the service is running it is bound if no messenger exists, then told code 3 for true,
     * or code 2 for false, so it keeps running with the reloaded settings; otherwise it is updated
     * to run only while a boost or an equalizer is present.
     */
    public static final void updateBoostService(AdvanceBoostFragment $this$updateBoostService, boolean state) {
        FragmentActivity activity = $this$updateBoostService.getActivity();
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null && ServiceController.isMyServiceRunning(mainActivity)) {
            AnalyticsHelper.logEvent($this$updateBoostService.getContext(), $this$updateBoostService.getLogTag(),
                    "updateBoostService", "sendMessage");
            FragmentActivity activity2 = $this$updateBoostService.getActivity();
            MainActivity mainActivity2 = activity2 instanceof MainActivity ? (MainActivity) activity2 : null;
            if ((mainActivity2 != null ? mainActivity2.getMessenger() : null) == null) {
                FragmentActivity activity3 = $this$updateBoostService.getActivity();
                MainActivity mainActivity3 = activity3 instanceof MainActivity ? (MainActivity) activity3 : null;
                if (mainActivity3 != null) {
                    ServiceController.bind(mainActivity3);
                }
            }
            if (state) {
                FragmentActivity activity3 = $this$updateBoostService.getActivity();
                MainActivity mainActivity3 = activity3 instanceof MainActivity ? (MainActivity) activity3 : null;
                if (mainActivity3 != null) {
                    ServiceController.sendMessage(mainActivity3, 3, 0, 0);
                }
            } else {
                FragmentActivity activity3 = $this$updateBoostService.getActivity();
                MainActivity mainActivity3 = activity3 instanceof MainActivity ? (MainActivity) activity3 : null;
                if (mainActivity3 != null) {
                    ServiceController.sendMessage(mainActivity3, 2, 0, 0);
                }
            }
        } else {
            Context context = $this$updateBoostService.getContext();
            String screenName = $this$updateBoostService.getLogTag();
            boolean hasBoost = $this$updateBoostService.getSettingsManager().hasBoost();
            AnalyticsHelper.logEvent(context, screenName, "updateBoostService",
                    "UpdateService " + hasBoost + " || " + $this$updateBoostService.getSettingsManager().hasEqualizer());
            FragmentActivity activity2 = $this$updateBoostService.getActivity();
            MainActivity mainActivity2 = activity2 instanceof MainActivity ? (MainActivity) activity2 : null;
            if (mainActivity2 != null) {
                ServiceController.updateService(mainActivity2,
                        $this$updateBoostService.getSettingsManager().hasBoost()
                                || $this$updateBoostService.getSettingsManager().hasEqualizer());
            }
        }
    }

    public static void updateBoostService$default(AdvanceBoostFragment fragment, boolean state, int mask, Object marker) {
        updateBoostService(fragment, (mask & 1) != 0 ? false : state);
    }

    /**
     * The state argument is the current on value being toggled, so true stores booster_state false
     * and shows button_off.
     */
    public static final void updateBoostState(AdvanceBoostFragment $this$updateBoostState, boolean state) {
        if (state) {
            ImageView view = $this$updateBoostState.getBoostStateIcon();
            if (view != null) {
                view.setImageResource(R.drawable.button_off);
            }
            $this$updateBoostState.getPrefManager().putBoolean("booster_state", false);
        } else {
            ImageView view = $this$updateBoostState.getBoostStateIcon();
            if (view != null) {
                view.setImageResource(R.drawable.button_on);
            }
            $this$updateBoostState.getPrefManager().putBoolean("booster_state", true);
        }
        // Reapplies the saved dial value so boost2 and boostValue reflect the new switch state.
        $this$updateBoostState.getSystemBoost().updateSystemBoost($this$updateBoostState.getSystemBoost().getBoostValue());
        updateBoost($this$updateBoostState);
        AnalyticsHelper.logEvent($this$updateBoostState.getContext(), $this$updateBoostState.getLogTag(),
                "updateBoostState", "");
        // Always passes false, so a running service gets code 2 and reloads the boost.
        updateBoostService$default($this$updateBoostState, false, 1, null);
    }

    /**
     * Each switch is passed its opposite current value, so after the toggle methods run the saved
     * states come out unchanged; boost defaults to on and volume to off.
     */
    public static final void updateState(AdvanceBoostFragment $this$updateState) {
        SessionManager sessionManager = $this$updateState.getPrefManager();
        if (SessionManager.getBoolean$default(sessionManager, "volume_state", false, 2, null)) {
            updateVolumeState($this$updateState, false);
        } else {
            updateVolumeState($this$updateState, true);
        }
        if ($this$updateState.getPrefManager().getBoolean("booster_state", true)) {
            updateBoostState($this$updateState, false);
        } else {
            updateBoostState($this$updateState, true);
        }
    }

    public static final void updateVol(AdvanceBoostFragment $this$updateVol) {
        AnalogController controller = $this$updateVol.getVolumeController();
        if (controller != null) {
            controller.setProgress($this$updateVol.getSystemVolume().getVolume() + 1);
        }
        AnalogController controller1 = $this$updateVol.getVolumeController();
        updateVol($this$updateVol, controller1 != null ? controller1.getProgress() : 0);
    }

    public static final void updateVol(AdvanceBoostFragment $this$updateVol, int progress) {
        ImageView view = $this$updateVol.getVolumeIndicator();
        if (view != null) {
            view.setRotation(-150 + progress * 5.8F);
        }
        StringBuilder builder = new StringBuilder();
        Activity activity = $this$updateVol.getActivity();
        Resources resources;
        String string;
        if (activity != null && (resources = activity.getResources()) != null) {
            string = resources.getString(R.string.volume);
        } else {
            string = null;
        }
        String text = builder.append(string).append(' ').append((int) (progress / 50.0F * 100) - 2).toString();
        TextView view1 = $this$updateVol.getVolumeLabel();
        if (view1 != null) {
            view1.setText(text);
        }
    }

    /**
     * True mutes the music stream and saves volume_state as false; false unmutes and saves it as
     * true.
     */
    public static final void updateVolumeState(AdvanceBoostFragment $this$updateVolumeState, boolean state) {
        ImageView view = $this$updateVolumeState.getMuteStateIcon();
        SessionManager sessionManager;
        boolean volumeOn;
        if (state) {
            if (view != null) {
                view.setImageResource(R.drawable.button_off);
            }
            sessionManager = $this$updateVolumeState.getPrefManager();
            volumeOn = false;
        } else {
            if (view != null) {
                view.setImageResource(R.drawable.button_on);
            }
            sessionManager = $this$updateVolumeState.getPrefManager();
            volumeOn = true;
        }
        sessionManager.putBoolean("volume_state", volumeOn);
        $this$updateVolumeState.getSystemVolume().mute(state);
    }
}
