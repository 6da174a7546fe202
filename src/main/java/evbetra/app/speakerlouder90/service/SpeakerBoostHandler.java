package evbetra.app.speakerlouder90.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import evbetra.app.speakerlouder90.player.EqualizerSettings;
import evbetra.app.speakerlouder90.utils.AnalyticsHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles message 2 (reload all settings, then apply the loudness gain) and message 3 (reload band
 * levels and reapply the equalizer); any other code goes to the base Handler.
 */
public final class SpeakerBoostHandler extends Handler {
    @Override
    public void handleMessage(Message m) {
        Intrinsics.checkNotNullParameter(m, "m");
        Log.e("SpeakerBoostService " + hashCode(), "Message: " + m.what);
        int what = m.what;
        if (what != 2) {
            if (what != 3) {
                super.handleMessage(m);
                return;
            }
            // Uses the service's shared session and settings, so those must be set before a 2 or 3
            // is posted.
            AnalyticsHelper.logEvent(SpeakerBoostService.getSessionManager().getContext(), "SpeakerBoostService", "Message", "3");
            SpeakerBoostService.getSettings().loadBandLevels(SpeakerBoostService.getSessionManager());
            SpeakerBoostService.getSettings().applyEqualizer();
            return;
        }
        AnalyticsHelper.logEvent(SpeakerBoostService.getSessionManager().getContext(), "SpeakerBoostService", "Message", "2");
        SpeakerBoostService.getSettings().loadSettings(SpeakerBoostService.getSessionManager());
        // Mask 1: starter takes its default value, so the new boost becomes the target gain
        EqualizerSettings.applyLoudness$default(SpeakerBoostService.getSettings(), false, 1, null);
    }
}
