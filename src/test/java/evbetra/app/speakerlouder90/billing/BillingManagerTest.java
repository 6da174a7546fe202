/*
 * Tests the premium popup opened from the basic fragment's remove-ads button: its price label, the
 * rewarded-ad path that grants a timed pass, the lifetime-purchase path and the timed pass
 * expiring at start. Results are read from shared preferences, from the visibility of the ad
 * container and both fragments' remove-ads buttons, and from the MainActivity log tag.
 * openPremiumPopup clicks the button, idles and takes the latest dialog, so it must run after
 * startMain.
 */
package evbetra.app.speakerlouder90.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;

public class BillingManagerTest extends AppTestBase {

    /**
     * Returns whatever dialog Robolectric recorded last, so it relies on the click being what
     * opened a dialog.
     */
    private static Dialog openPremiumPopup(MainActivity main) {
        main.getBasicFragment().getRemoveAdsButton().performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Looks the id up inside the advanced fragment's own view; requireView throws if that fragment
     * has no view yet.
     */
    private static int visibility(MainActivity main, int id) {
        return main.getAdvancedFragment().requireView().findViewById(id).getVisibility();
    }

    // Job 16: the popup shows the default price; watching the rewarded ad grants the 12-hour pass.
    @Test
    public void rewardedAdInPopupGrantsTimedPassAndHidesAds() {
        MainActivity main = startMain();
        Dialog popup = openPremiumPopup(main);
        // With no passPrice stored the label falls back to "$0.99" after the "for " prefix.
        assertEquals("for $0.99", ((TextView) popup.findViewById(R.id.lifetime_price)).getText().toString());

        popup.findViewById(R.id.ll_premium).performClick();
        idle();

        assertTrue(prefs.getBoolean("premiumpass", false));
        assertTrue(prefs.getBoolean("pass_type", false));
        // Only checks that a start time was stored; the expiry test below writes that value itself
        // in MM/dd/yyyy HH:mm:ss form.
        assertFalse(prefs.getString("currentTime", "").isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.fl_ad_container).getVisibility());
        assertEquals(View.GONE, main.getBasicFragment().getRemoveAdsButton().getVisibility());
        assertEquals(View.GONE, visibility(main, R.id.btn_removeAds));
    }

    // Job 16 rule: a stored price is shown; the lifetime tap goes to billing, which answers unpaid.
    @Test
    public void lifetimeTapShowsStoredPriceAndEndsUnpaid() {
        prefs.putString("passPrice", "$1.99");
        MainActivity main = startMain();
        Dialog popup = openPremiumPopup(main);
        assertEquals("for $1.99", ((TextView) popup.findViewById(R.id.lifetime_price)).getText().toString());

        // Clearing the log first means any purchase line found below comes from this tap.
        ShadowLog.clear();
        popup.findViewById(R.id.ll_lifetime).performClick();
        idle();

        assertFalse(popup.isShowing());
        // The log must contain a "Purchase finished" line with response 4; the popup is closed,
        // and premiumpass stays false.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.startsWith("Purchase finished") && log.msg.contains("response: 4")));
        assertFalse(prefs.getBoolean("premiumpass", false));
        assertEquals(View.VISIBLE, main.getBasicFragment().getRemoveAdsButton().getVisibility());
    }

    // Job 16 rule: the timed pass ends at the next start once 12 hours have passed, not before.
    @Test
    public void timedPassExpiresAfterTwelveHours() {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        // 3,600,000 ms; the L suffix makes the products with it below long arithmetic.
        long hour = 60 * 60 * 1000L;
        prefs.putBoolean("premiumpass", true);
        prefs.putBoolean("pass_type", true);

        // 11 hours back is inside the 12-hour window, so the first start keeps the pass; 13 hours
        // back on the second start clears both premiumpass and pass_type.
        prefs.putString("currentTime", format.format(new Date(System.currentTimeMillis() - 11 * hour)));
        startMain();
        assertTrue(prefs.getBoolean("premiumpass", false));

        prefs.putString("currentTime", format.format(new Date(System.currentTimeMillis() - 13 * hour)));
        startMain();
        assertFalse(prefs.getBoolean("premiumpass", true));
        assertFalse(prefs.getBoolean("pass_type", true));
    }
}
