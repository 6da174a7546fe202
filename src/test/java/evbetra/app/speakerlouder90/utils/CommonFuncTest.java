/*
 * Unit checks of two CommonFunc rules. isAppEnabled weighs saved InstalledApp entries against a
 * remote JSON list, and checkPremiumExpiry ends the timed premium pass from the start time in
 * currentTime. Each case sets up preferences or arguments and calls the function directly, with no
 * screen started.
 */
package evbetra.app.speakerlouder90.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.apps.InstalledApp;

public class CommonFuncTest extends AppTestBase {

    /**
     * Remote list with one enabled and one disabled package, in package_name / enable_state form.
     */
    private static final String REMOTE =
            "{\"list\":[{\"package_name\":\"com.on\",\"enable_state\":true},"
                    + "{\"package_name\":\"com.off\",\"enable_state\":false}]}";

    /**
     * The varargs are copied into a fresh ArrayList, so a case can pass zero or more saved
     * entries.
     */
    private static boolean enabled(String pkg, String remote, InstalledApp... saved) {
        return CommonFunc.INSTANCE.isAppEnabled(pkg, new ArrayList<>(Arrays.asList(saved)), remote);
    }

    // Rule behind excluded apps / floating widget: a user-edited saved entry wins over the remote
    // list, an unedited one does not; otherwise the remote list decides; no list means false.
    @Test
    public void userChoiceWinsElseRemoteListDecides() {
        // The entry flags read (enabled, user-edited). A user-edited false beats remote true, and
        // a user-edited true beats remote false. An unedited entry leaves com.on to the remote
        // true.
        assertFalse(enabled("com.on", REMOTE, new InstalledApp("On", "com.on", false, true)));
        assertTrue(enabled("com.off", REMOTE, new InstalledApp("Off", "com.off", true, true)));
        assertTrue(enabled("com.on", REMOTE, new InstalledApp("On", "com.on", false, false)));
        // With no saved entry, com.off follows the remote false, an unlisted package is false, and
        // an empty remote string gives false.
        assertFalse(enabled("com.off", REMOTE));
        assertFalse(enabled("com.other", REMOTE));
        assertFalse(enabled("com.on", ""));
    }

    /**
     * Stores now minus the given hours in MM/dd/yyyy HH:mm:ss with Locale.US, the same form
     * BillingManagerTest writes.
     */
    private void storePassStart(int hoursAgo) {
        Calendar start = Calendar.getInstance();
        // Calendar.add with a negative amount rolls the date back across midnight, so 13 or 25
        // hours ago is still a valid past time.
        start.add(Calendar.HOUR_OF_DAY, -hoursAgo);
        prefs.putString("currentTime",
                new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(start.getTime()));
    }

    // Rule behind the 12-hour pass: within 12 h premiumpass stays, after 12 h (or a day) or with
    // no stored time it ends.
    @Test
    public void timedPassEndsAfterTwelveHours() {
        storePassStart(11);
        CommonFunc.INSTANCE.checkPremiumExpiry(prefs);
        assertTrue(prefs.getBoolean("premiumpass"));

        storePassStart(13);
        prefs.putBoolean("pass_type", true);
        CommonFunc.INSTANCE.checkPremiumExpiry(prefs);
        assertFalse(prefs.getBoolean("premiumpass"));
        assertFalse(prefs.getBoolean("pass_type"));

        storePassStart(25);
        prefs.putBoolean("premiumpass", true);
        CommonFunc.INSTANCE.checkPremiumExpiry(prefs);
        assertFalse(prefs.getBoolean("premiumpass"));

        prefs.putString("currentTime", null);
        prefs.putBoolean("premiumpass", true);
        CommonFunc.INSTANCE.checkPremiumExpiry(prefs);
        assertFalse(prefs.getBoolean("premiumpass"));
    }
}
