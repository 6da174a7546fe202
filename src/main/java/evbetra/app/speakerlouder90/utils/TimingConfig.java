package evbetra.app.speakerlouder90.utils;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static holder of the remote ad targets (button clicks and screen opens before an interstitial)
 * and the floating widget app list; every setter overwrites the shared process-wide values.
 */
public final class TimingConfig {
    public static final TimingConfig instance = new TimingConfig();
    private static String floatingWidgetApps = "";
    /**
     * Counts, not times: 5 button clicks and 3 screen opens until the remote config answers.
     */
    private static long buttonClickTarget = 5;
    private static long screenOpenTarget = 3;

    private TimingConfig() {
    }

    public final long getButtonClickTarget() {
        return buttonClickTarget;
    }

    public final void setButtonClickTarget(long target) {
        buttonClickTarget = target;
    }

    public final long getScreenOpenTarget() {
        return screenOpenTarget;
    }

    public final void setScreenOpenTarget(long target) {
        screenOpenTarget = target;
    }

    public final String getFloatingWidgetApps() {
        return floatingWidgetApps;
    }

    public final void setFloatingWidgetApps(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        floatingWidgetApps = value;
    }
}
