package evbetra.app.speakerlouder90.utils;

/**
 * Process-wide counts of button clicks (primary) and screen opens (secondary) toward the next
 * interstitial; they start at 0 with every process.
 */
public final class ClickCounter {
    public static final ClickCounter instance = new ClickCounter();
    private int primaryCount;
    private int secondaryCount;

    private ClickCounter() {
    }

    public final int getPrimaryCount() {
        return primaryCount;
    }

    public final void setPrimaryCount(int count) {
        primaryCount = count;
    }

    public final int getSecondaryCount() {
        return secondaryCount;
    }

    public final void setSecondaryCount(int count) {
        secondaryCount = count;
    }
}
