package evbetra.app.speakerlouder90.utils;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static holder of two delays and a label; every setter overwrites the shared process-wide values.
 */
public final class TimingConfig {
    public static final TimingConfig instance = new TimingConfig();
    private static String label = "";
    /**
     * Unit not stated here; it defaults to 5, and the secondary delay to 3.
     */
    private static long primaryDelay = 5;
    private static long secondaryDelay = 3;

    private TimingConfig() {
    }

    public final long getPrimaryDelay() {
        return primaryDelay;
    }

    public final void setPrimaryDelay(long delay) {
        primaryDelay = delay;
    }

    public final long getSecondaryDelay() {
        return secondaryDelay;
    }

    public final void setSecondaryDelay(long delay) {
        secondaryDelay = delay;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        label = value;
    }
}
