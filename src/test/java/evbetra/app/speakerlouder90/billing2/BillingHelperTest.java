/*
 * Exercises BillingHelper's life cycle on a bare Activity. Calls before startSetup throw
 * BillingException, and setup is done after idling. A purchase of the lifetime item then reports a
 * failing result with a null purchase, and dispose returns the helper to the state where calls
 * throw. The set-up and purchase callbacks both append to one results list, so their order fixes
 * the indexes checked.
 */
package evbetra.app.speakerlouder90.billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import evbetra.app.speakerlouder90.AppTestBase;

public class BillingHelperTest extends AppTestBase {
    /**
     * Product id of the lifetime pass handed to launchPurchaseFlow.
     */
    private static final String LIFETIME = "com.smoothmobile.loudvolumeboost.lifetimepass";

    // Rule behind jobs 16/17: calls before set-up (or after dispose) fail with BillingException, and
    // a purchase of an item the store does not offer reports a failure with no purchase.
    @Test
    public void callsNeedSetupAndUnavailableItemReportsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingHelper helper = new BillingHelper(activity, "key");
        // The null listener does not matter here, because the call is expected to throw.
        assertThrows(BillingHelper.BillingException.class, () -> helper.queryInventoryAsync(null));
        assertThrows(BillingHelper.BillingException.class,
                () -> helper.launchPurchaseFlow(activity, LIFETIME, 10001, null, ""));

        List<BillingResult> results = new ArrayList<>();
        List<BillingPurchase> purchases = new ArrayList<>();
        // The set-up result lands in results first, so the purchase result sits at index 1.
        helper.startSetup(results::add);
        idle();
        assertTrue(helper.isSetupDone());
        helper.launchPurchaseFlow(activity, LIFETIME, 10001, (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        }, "");
        idle();
        // Two entries are expected: set-up at 0 and purchase at 1; purchases holds only the
        // purchase callback's null.
        assertEquals(2, results.size());
        assertTrue(results.get(1).isFailure());
        assertNull(purchases.get(0));

        helper.dispose();
        assertThrows(BillingHelper.BillingException.class, () -> helper.queryInventoryAsync(null));
    }
}
