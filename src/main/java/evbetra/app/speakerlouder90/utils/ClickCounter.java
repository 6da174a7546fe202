package evbetra.app.speakerlouder90.utils;

/**
 * Process-wide counts of button clicks (primary) and screen opens (secondary) toward the next
 * interstitial; they start at 0 with every process.
 */
public final class ClickCounter {
    public static final ClickCounter instance = new ClickCounter();
    private int buttonClickCount;
    private int screenOpenCount;

    private ClickCounter() {
    }

    public final int getButtonClickCount() {
        return buttonClickCount;
    }

    public final void setButtonClickCount(int count) {
        buttonClickCount = count;
    }

    public final int getScreenOpenCount() {
        return screenOpenCount;
    }

    public final void setScreenOpenCount(int count) {
        screenOpenCount = count;
    }
}
