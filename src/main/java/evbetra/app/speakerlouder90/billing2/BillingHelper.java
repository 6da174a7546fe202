/*
 * Wraps the Play Billing client for one-time in-app products and reports results to listeners
 * using this package's BillingResult and BillingPurchase types. startSetup must run first: it
 * builds a client and connects, and queryInventoryAsync and launchPurchaseFlow throw
 * BillingException unless that setup answered OK. A purchase flow first looks up the product's
 * details, then stores the caller's listener so that the client's purchase updates reach it.
 * dispose ends the connection and clears the client, the setup flag and both listeners.
 */
package evbetra.app.speakerlouder90.billing2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Asynchronous in-app billing helper on top of the Play Billing client. Every answer arrives
 * through the listener passed to the matching call.
 */
public class BillingHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingCache inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String base64PublicKey;
    private BillingClient client;
    private boolean setupDone;
    private boolean hasInventory;
    private SetupFinishedListener setupListener;
    private PurchaseFinishedListener purchaseListener;

    /**
     * Every purchase update from the client arrives here, and it is dropped when no purchase
     * listener is stored. Each returned purchase gets its own callback with the same OK result, so
     * a listener can be called several times for one update.
     */
    private final PurchasesUpdatedListener updatedListener = (result, purchases) -> {
        PurchaseFinishedListener listener = purchaseListener;
        if (listener == null) {
            return;
        }
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            BillingResult ok = new BillingResult(code, result.getDebugMessage());
            for (Purchase p : purchases) {
                listener.onPurchaseFinished(ok, new BillingPurchase(p.getSku(), p.getPurchaseToken()));
            }
        } else if (code == BillingClient.BillingResponseCode.OK) {
            listener.onPurchaseFinished(
                    new BillingResult(BillingClient.BillingResponseCode.ERROR, "No purchase returned"), null);
        } else {
            // Any other code, such as a cancelled purchase, is passed on unchanged with a null
            // purchase.
            listener.onPurchaseFinished(new BillingResult(code, result.getDebugMessage()), null);
        }
    };

    /**
     * Only stores its arguments; nothing connects until startSetup.
     */
    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Each call replaces the client field, and callbacks compare against newClient, so answers
     * from a client replaced by a later startSetup or by dispose are ignored.
     */
    public void startSetup(SetupFinishedListener listener) {
        setupListener = listener;
        final BillingClient newClient = BillingClient.newBuilder(context)
                .setListener(updatedListener)
                .enablePendingPurchases()
                .build();
        client = newClient;
        newClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
                if (client != newClient) {
                    return;
                }
                // Only an OK answer marks setup as done, but the listener hears every outcome,
                // failures included.
                setupDone = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (setupListener != null) {
                    setupListener.onSetupFinished(
                            new BillingResult(result.getResponseCode(), result.getDebugMessage()));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect of the current client clears setupDone, so later calls throw until
                // startSetup runs again; nothing reconnects here.
                if (client == newClient) {
                    setupDone = false;
                }
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean getHasInventory() {
        return hasInventory;
    }

    /**
     * Builds a new BillingCache from the in-app purchase history. hasInventory becomes true on the
     * first OK answer and stays true. On a failing answer the listener still gets an empty cache
     * together with the failing code.
     */
    public void queryInventoryAsync(final InventoryListener listener) throws BillingException {
        checkSetup();
        client.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (result, records) -> {
            int code = result.getResponseCode();
            BillingCache inventory = new BillingCache();
            if (code == BillingClient.BillingResponseCode.OK) {
                if (records != null) {
                    for (PurchaseHistoryRecord record : records) {
                        inventory.addPurchase(new BillingPurchase(record.getSku(), record.getPurchaseToken()));
                    }
                }
                hasInventory = true;
            }
            if (listener != null) {
                listener.onQueryInventoryFinished(new BillingResult(code, result.getDebugMessage()), inventory);
            }
        });
    }

    /**
     * The flow opens asynchronously: the product details are queried first, and the purchase
     * screen launches from inside that callback.
     */
    public void launchPurchaseFlow(final Activity act, final String sku, int requestCode,
            final PurchaseFinishedListener listener, String extraData) throws BillingException {
        checkSetup();
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        client.querySkuDetailsAsync(params, (result, detailsList) -> {
            int code = result.getResponseCode();
            SkuDetails details = code == BillingClient.BillingResponseCode.OK ? findDetails(detailsList, sku) : null;
            if (details == null) {
                // A failing query keeps its own code. An OK query without the sku, for example
                // code 0 with an empty list, is reported as ITEM_UNAVAILABLE.
                int failure = code != BillingClient.BillingResponseCode.OK
                        ? code : BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                if (listener != null) {
                    listener.onPurchaseFinished(new BillingResult(failure, "Item unavailable: " + sku), null);
                }
                return;
            }
            // dispose may have run while the query was pending; in that case nothing launches and
            // the listener is not called.
            if (client == null) {
                return;
            }
            // Stored just before launch, it replaces any earlier listener and stays until the next
            // launch or dispose.
            purchaseListener = listener;
            client.launchBillingFlow(act, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The Play Billing client reports purchases through its listener, not onActivityResult.
        return false;
    }

    public void dispose() throws BillingException {
        if (client != null) {
            client.endConnection();
        }
        // The fields are cleared even when there was no client, so checkSetup throws afterwards.
        client = null;
        setupDone = false;
        setupListener = null;
        purchaseListener = null;
    }

    private void checkSetup() throws BillingException {
        // Both checks are needed: dispose clears the client, while a disconnect clears only
        // setupDone.
        if (!setupDone || client == null) {
            throw new BillingException("Billing helper is not set up");
        }
    }

    /**
     * Searches by exact sku match. A null list or no match returns null, which the caller turns
     * into a failure.
     */
    private static SkuDetails findDetails(List<SkuDetails> detailsList, String sku) {
        if (detailsList == null) {
            return null;
        }
        for (SkuDetails details : detailsList) {
            if (sku.equals(details.getSku())) {
                return details;
            }
        }
        return null;
    }
}
