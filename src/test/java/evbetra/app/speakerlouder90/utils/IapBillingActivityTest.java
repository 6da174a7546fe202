/*
 * Checks that opening a billing screen (SettingActivity) reads the lifetime-pass purchase history
 * and writes premiumpass from it. A stored true turns false when nothing is owned, and turns true
 * with the ad container hidden when the pass is owned. TestPurchases sets what the billing client
 * reports, and startBillingScreen resets the static billingClient before each start.
 */
package evbetra.app.speakerlouder90.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.TestPurchases;

import org.junit.Test;
import org.robolectric.Robolectric;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.SettingActivity;

public class IapBillingActivityTest extends AppTestBase {

    private SettingActivity startBillingScreen() throws Exception {
        // Because billingClient is static it outlives a screen; nulling it by reflection makes
        // each start behave like a first start.
        setStatic(IapBillingActivity.class, "billingClient", null); // a fresh process connects anew
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling lets the connection and history callbacks run before the caller reads
        // preferences.
        idle();
        return screen;
    }

    // Job 18: the purchase history at a billing screen's start decides premiumpass and the ads.
    @Test
    public void purchaseHistoryAtStartSetsPremiumAndHidesAds() throws Exception {
        prefs.putBoolean("premiumpass", true);
        TestPurchases.ownLifetimePass(false);
        startBillingScreen();
        assertFalse(prefs.getBoolean("premiumpass", true));

        TestPurchases.ownLifetimePass(true);
        SettingActivity screen = startBillingScreen();
        assertTrue(prefs.getBoolean("premiumpass", false));
        assertEquals(View.GONE, screen.findViewById(R.id.fl_ad_container).getVisibility());
    }
}
