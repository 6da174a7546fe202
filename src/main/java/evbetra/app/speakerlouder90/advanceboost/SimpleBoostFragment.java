/*
 * Drives a screen with two seek bars, one for a boost level and one for system volume, plus a stop
 * button and a remove-ads button. onCreateView binds the views, then takes the session store,
 * equalizer settings, volume controller and boost controller from the host MainActivity; if the
 * host is anything else, the setup throws. Moving the boost bar pushes the level to the boost
 * controller and, for user moves, to the background service, while moving the volume bar sets
 * system volume. onResume and onHiddenChanged re-read both levels from the controllers so the bars
 * match the system, and onResume also resets the boost once per new app version code.
 */
package evbetra.app.speakerlouder90.advanceboost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Objects;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.activities.StopBoostActivity;
import evbetra.app.speakerlouder90.billing.BillingManager;
import evbetra.app.speakerlouder90.billing.ServiceController;
import evbetra.app.speakerlouder90.player.BoostController;
import evbetra.app.speakerlouder90.player.EqualizerSettings;
import evbetra.app.speakerlouder90.player.VolumeController;
import evbetra.app.speakerlouder90.utils.AnalyticsHelper;
import evbetra.app.speakerlouder90.utils.CommonFunc;
import evbetra.app.speakerlouder90.utils.SessionManager;
import kotlin.math.MathKt;

public final class SimpleBoostFragment extends Fragment {
    /**
     * Set to true in onResume and read through isResumedState.
     */
    private boolean resumed = true;
    private final String tag = "SimpleBoostFragment";
    private SeekBar boostBar;
    private SeekBar volumeBar;
    private TextView boostValueText;
    private TextView volumeValueText;
    private Button stopButton;
    private Button removeAdsButton;
    /**
     * Captured from getContext in onCreateView and null until then, which is why listeners check
     * getAppContext before using it.
     */
    private Context context;
    /**
     * Keyed store of flags and numbers; this class uses the keys booster_state, volume_state,
     * maximumBoost2, boost2, premiumpass and warnedLastVersion.
     */
    private SessionManager sessionManager;
    /**
     * Obtained from the host activity in initDependencies; resetBoost writes its boostValue and
     * loadSettings refills it from the session store.
     */
    private EqualizerSettings settings;
    private VolumeController volumeController;
    private BoostController boostController;
    private HashMap viewCache;

    /**
     * Must run before initDependencies, which reads boostBar and volumeBar to attach listeners to
     * them.
     */
    private void bindViews(View v) {
        AnalyticsHelper.logEvent(getContext(), this.tag, "onCreate", "1");
        this.stopButton = v.findViewById(R.id.btn_stop);
        this.removeAdsButton = v.findViewById(R.id.btn_removeAds);
        this.boostBar = v.findViewById(R.id.boost);
        this.volumeBar = v.findViewById(R.id.vol);
        this.boostValueText = v.findViewById(R.id.boost_value);
        this.volumeValueText = v.findViewById(R.id.vol_value);
    }

    /**
     * Each of the three host lookups casts getActivity to MainActivity and throws a
     * NullPointerException when the fragment is detached or hosted by another activity, so this
     * only works inside MainActivity once a context exists.
     */
    private void initDependencies() {
        SessionManager.Companion companion = SessionManager.Companion;
        Context appContext = this.getContext();
        Objects.requireNonNull(appContext);
        this.sessionManager = companion.getInstance(appContext, "app_session");
        FragmentActivity activity = this.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }

        MainActivity mainActivity = (MainActivity) activity;
        Objects.requireNonNull(mainActivity);
        this.settings = mainActivity.getEqualizerSettings();
        activity = this.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }

        mainActivity = (MainActivity) activity;
        Objects.requireNonNull(mainActivity);
        this.volumeController = mainActivity.getSystemVolume();
        activity = this.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }

        mainActivity = (MainActivity) activity;
        Objects.requireNonNull(mainActivity);
        this.boostController = mainActivity.getSystemBoost();
        // The nudge of 2 is applied before either listener is attached, so it changes progress
        // without firing onProgressChanged.
        if (this.volumeBar != null) {
            this.volumeBar.incrementProgressBy(2);
        }
        this.boostBar.incrementProgressBy(2);
        this.setupVolumeListener();
        this.boostBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                refreshState();
                int maxBoost;

                // The first user drag records booster_state as true; later drags skip the write
                // because the flag already reads true.
                if (fromUser && !SessionManager.getBoolean$default(sessionManager, "booster_state", false, 2, null)) {
                    sessionManager.putBoolean("booster_state", true);
                }

                // maximumBoost2 must hold a decimal integer string, since Integer.parseInt throws
                // a NumberFormatException on anything else.
                String boostText = SessionManager.getString$default(sessionManager, "maximumBoost2", null, 2, null);

                // the boost bar is capped at half of the stored maximum
                maxBoost = Integer.parseInt(boostText) / 2;
                // The raw progress is applied first and then clamped: with maximumBoost2 at 100,
                // maxBoost is 50, so a drag to 70 sends 70 and then 50 to the boost controller.
                // The second setProgress moves the bar, which re-enters this listener with
                // fromUser false and progress 50, where the clamp no longer applies, so the
                // re-entry stops after one level.
                setBoost(progress);
                if (progress > maxBoost) {
                    setBoost(maxBoost);
                }

                AnalyticsHelper.logEvent(getActivity(), tag, "boost_progress", String.valueOf(boostBar.getProgress()));
                // Only user drags reach the service; programmatic setProgress calls from setBoost
                // and resetBoost stop after the analytics event.
                if (fromUser) {
                    FragmentActivity current = getActivity();
                    if (!(current instanceof MainActivity)) {
                        current = null;
                    }

                    MainActivity mainActivity = (MainActivity) current;
                    // When the service is running, it is bound if no messenger exists yet, then
                    // sent message code 2 with both arguments 0, and its notification is
                    // refreshed; otherwise the service is updated with whether the settings report
                    // a boost.
                    if (mainActivity != null && ServiceController.isMyServiceRunning(mainActivity)) {
                        current = getActivity();
                        if (!(current instanceof MainActivity)) {
                            current = null;
                        }

                        mainActivity = (MainActivity) current;
                        if ((mainActivity != null ? mainActivity.getMessenger() : null) == null) {
                            current = getActivity();
                            if (!(current instanceof MainActivity)) {
                                current = null;
                            }

                            mainActivity = (MainActivity) current;
                            if (mainActivity != null) {
                                ServiceController.bind(mainActivity);
                            }
                        }

                        current = getActivity();
                        if (!(current instanceof MainActivity)) {
                            current = null;
                        }

                        mainActivity = (MainActivity) current;
                        if (mainActivity != null) {
                            ServiceController.sendMessage(mainActivity, 2, 0, 0);
                        }

                        current = getActivity();
                        if (!(current instanceof MainActivity)) {
                            current = null;
                        }

                        mainActivity = (MainActivity) current;
                        if (mainActivity != null) {
                            ServiceController.updateNotification(mainActivity);
                        }
                    } else {
                        current = getActivity();
                        if (!(current instanceof MainActivity)) {
                            current = null;
                        }

                        mainActivity = (MainActivity) current;
                        if (mainActivity != null) {
                            boolean boost = settings.hasBoost();
                            ServiceController.updateService(mainActivity, boost);
                        }
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Calls CommonFunc.onPrimaryClick once per release of the bar, and skips it while
                // the fragment has no context.
                Context it = getContext();
                if (it != null) {
                    CommonFunc.INSTANCE.onPrimaryClick(it, null);
                }

            }
        });
    }

    /**
     * Wraps Log.e with this class's tag; callers in this class pass a null exception, so only the
     * message is logged.
     */
    private final int logError(String msg, Exception exception) {
        return Log.e(this.tag, msg, exception);
    }

    private final void refreshState() {
    }

    /**
     * Shows progress as a percentage of 50, rounded to the nearest integer: 25 shows 50, 37 shows
     * 74, 50 shows 100.
     */
    private final void updateBoostText(int value) {
        int percent = MathKt.roundToInt(((float) value / (float) 50) * (float) 100);
        if (this.boostValueText != null) {
            TextView valueText = this.boostValueText;
            if (valueText != null) {
                valueText.setText(String.valueOf(percent));
            }
        }

    }

    /**
     * Same scale as the boost text, so a volume index of 10 shows 20.
     */
    private final void updateVolumeText(int value) {
        int percent = MathKt.roundToInt(((float) value / (float) 50) * (float) 100);
        if (this.volumeValueText != null) {
            TextView valueText = this.volumeValueText;
            if (valueText != null) {
                valueText.setText(String.valueOf(percent));
            }
        }

    }

    private final void setupVolumeListener() {
        if (this.volumeBar != null) {
            this.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The first user move unmutes and records volume_state; until then
                    // onHiddenChanged mutes the volume again each time the fragment is shown.
                    if (fromUser && !SessionManager.getBoolean$default(sessionManager, "volume_state", false, 2, null)) {
                        volumeController.mute(false);
                        sessionManager.putBoolean("volume_state", true);
                    }

                    // Every change, including a setProgress from syncVolumeFromSystem that moves
                    // the bar, is written through to system volume.
                    volumeController.systemSetVolume(progress);
                    updateVolumeText(progress);
                    AnalyticsHelper.logEvent(getActivity(), tag, "volume_progress", String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Context it = getAppContext();
                    if (it != null) {
                        CommonFunc.INSTANCE.onPrimaryClick(it, null);
                    }

                }
            });
        }

    }

    /**
     * Compares the version code stored at the last reset with the host's current version code; a
     * mismatch, or a host that is not MainActivity, leads to resetBoost.
     */
    private final void checkVersion() {
        int lastVersion = this.sessionManager.getInt("warnedLastVersion", 0);
        FragmentActivity activity = this.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }

        MainActivity mainActivity = (MainActivity) activity;
        if (mainActivity == null || lastVersion != mainActivity.getVersionCode()) {
            this.resetBoost();
        }
    }

    /**
     * Zeroes the boost in the settings, in the session store under boost2 and on the bar, asks the
     * service to reload settings, and then stores the current version code so checkVersion skips
     * the reset until that code changes. If the bar was not already at 0, the boost listener fires
     * with fromUser false and pushes 0 to the boost controller.
     */
    private final void resetBoost() {
        this.settings.boostValue = 0;
        this.sessionManager.putInt("boost2", this.settings.boostValue);
        this.boostBar.setProgress(this.settings.boostValue);

        FragmentActivity activity = this.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }

        MainActivity mainActivity = (MainActivity) activity;
        Objects.requireNonNull(mainActivity);
        ServiceController.reloadSettings(mainActivity);
        activity = this.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }

        mainActivity = (MainActivity) activity;
        Objects.requireNonNull(mainActivity);
        this.sessionManager.putInt("warnedLastVersion", mainActivity.getVersionCode());
        this.logError("Warning", null);
    }

    /**
     * Static entry point used by the delayed runnables posted from onResume and onHiddenChanged.
     */
    static void refreshStateOf(SimpleBoostFragment fragment) {
        fragment.refreshState();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public final Button getRemoveAdsButton() {
        return this.removeAdsButton;
    }

    /**
     * Returns the context captured in onCreateView, or null before the view is created.
     */
    public final Context getAppContext() {
        return this.context;
    }

    public final boolean isResumedState() {
        return this.resumed;
    }

    /**
     * Keeps the bar position, the boost controller and the percentage text in step. When the bar
     * position changes, the boost listener also fires with fromUser false and applies the
     * maximumBoost2 clamp.
     */
    public final void setBoost(int value) {
        this.boostBar.setProgress(value);
        this.boostController.updateSystemBoost(value);
        this.updateBoostText(value);
    }

    /**
     * Reads the current level from the boost controller and pushes it back through setBoost so the
     * bar and text match it.
     */
    public final void syncBoostFromSystem() {
        int value = this.boostController.getBoostValue();
        this.setBoost(value);
        this.updateBoostText(value);
    }

    /**
     * Only the bar and the text are set here; system volume is written again only through the
     * volume listener, and only if the bar position actually moves.
     */
    public final void syncVolumeFromSystem() {
        int value = this.volumeController.getVolume();
        if (this.volumeBar != null) {
            this.volumeBar.setProgress(value);
        }

        this.updateVolumeText(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context must be captured and the views bound before initDependencies attaches
        // listeners to them.
        View v = inflater.inflate(R.layout.fragment_simple_boost, container, false);
        this.context = this.getContext();
        this.bindViews(v);
        this.initDependencies();
        StringBuilder message = (new StringBuilder()).append("onCreate Premium pass status ");
        this.logError(message.append(SessionManager.getBoolean$default(this.sessionManager, "premiumpass", false, 2, null)).toString(), null);
        if (this.removeAdsButton != null) {
            this.removeAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FragmentActivity activity = getActivity();
                    if (!(activity instanceof MainActivity)) {
                        activity = null;
                    }

                    MainActivity mainActivity = (MainActivity) activity;
                    if (mainActivity != null) {
                        BillingManager.premiumPopup(mainActivity);
                    }

                }
            });
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Only the click handling runs here; the boost itself is zeroed later by the
                    // delayed task.
                    Context it = getAppContext();
                    if (it != null) {
                        CommonFunc.INSTANCE.onPrimaryClick(it, null);
                    }

                    // The Handler is bound to the looper of the clicking thread. StopBoostActivity
                    // is launched with request code 12 right away, and 500 ms later this task
                    // zeroes the boost, reloads the settings from the session store and tells the
                    // service whether any boost remains.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            setBoost(0);
                            settings.loadSettings(sessionManager);
                            StringBuilder message = (new StringBuilder()).append("SettingsBoostValue ");
                            logError(message.append(settings.boostValue).toString(), null);
                            AnalyticsHelper.logEvent(getActivity(), tag, "btnStop", "");
                            FragmentActivity activity = getActivity();
                            if (!(activity instanceof MainActivity)) {
                                activity = null;
                            }

                            MainActivity mainActivity = (MainActivity) activity;
                            if (mainActivity != null) {
                                ServiceController.updateService(mainActivity, settings.hasBoost());
                            }

                        }
                    }, 500L);
                    Intent intent = new Intent(SimpleBoostFragment.this.getActivity(), StopBoostActivity.class);
                    SimpleBoostFragment.this.startActivityForResult(intent, 12);
                }
            });
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Only showing the fragment triggers a resync; hiding it does nothing beyond the
        // superclass call.
        if (!isHidden) {
            Handler handler = new Handler();
            long delay = 200L;
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    refreshStateOf(SimpleBoostFragment.this);
                }
            }, delay);
            syncVolumeFromSystem();

            // Until the user has moved the volume bar once, the volume is muted each time the
            // fragment is shown.
            if (!SessionManager.getBoolean$default(sessionManager, "volume_state", false, 2, null)) {
                volumeController.mute(true);
            }

            syncBoostFromSystem();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs first, so that a version change resets the boost before the bars are resynced
        // below.
        this.checkVersion();
        StringBuilder message = (new StringBuilder()).append("resume Premium pass status ");
        this.logError(message.append(SessionManager.getBoolean$default(this.sessionManager, "premiumpass", false, 2, null)).toString(), null);
        // The premium flag controls visibility: GONE when premium and VISIBLE otherwise, and it
        // applies to both the activity's ad container and the remove-ads button.
        if (this.sessionManager.getBoolean("premiumpass", false)) {
            FragmentActivity activity = this.getActivity();
            if (!(activity instanceof MainActivity)) {
                activity = null;
            }

            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity != null) {
                ViewGroup adContainer = mainActivity.getAdContainer();
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }

            if (this.removeAdsButton != null) {
                this.removeAdsButton.setVisibility(View.GONE);
            }
        } else {
            FragmentActivity activity = this.getActivity();
            if (!(activity instanceof MainActivity)) {
                activity = null;
            }

            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity != null) {
                ViewGroup adContainer = mainActivity.getAdContainer();
                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            if (this.removeAdsButton != null) {
                this.removeAdsButton.setVisibility(View.VISIBLE);
            }
        }

        // The bar is synced from the boost controller before the settings are reloaded from the
        // session store, so the logged value is the stored boost, which may differ from the
        // controller's level.
        this.syncBoostFromSystem();
        this.settings.loadSettings(this.sessionManager);
        StringBuilder loadedMessage = (new StringBuilder()).append("loaded boost = ");
        this.logError(loadedMessage.append(this.settings.boostValue).toString(), null);
        this.syncVolumeFromSystem();
        // Posts a refresh 200 ms later on this thread's looper, with the same delay that
        // onHiddenChanged uses.
        Handler handler = new Handler();
        long delay = 200L;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                refreshStateOf(SimpleBoostFragment.this);
            }
        }, delay);
        this.resumed = true;
    }
}
