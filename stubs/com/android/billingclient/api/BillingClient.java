// Stand-in for the Play Billing client: no Play Store can be reached here; the store answers unpaid
// (nothing is ever purchased or granted). Only test code in this package can add owned purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Always reports a successful setup and never reaches the Play Store. Unlike the real client,
 * launchBillingFlow shows no purchase screen, SKU queries always return an empty list, and
 * purchase history comes only from OWNED.
 */
public class BillingClient {

    /** Purchases the stand-in store reports as owned; only test code in this package adds to it. */
    static final List<Purchase> OWNED = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The token in params is ignored, so when connected every acknowledgement reports OK, where
     * the real client checks the token with the store.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener ackListener) {
        final BillingResult res = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(res));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult res = result(ready ? BillingResponseCode.ITEM_UNAVAILABLE
                : BillingResponseCode.SERVICE_DISCONNECTED);
        if (listener != null) {
            handler.post(() -> listener.onPurchasesUpdated(res, null));
        }
        return res;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        if (!ready) {
            final BillingResult res = result(BillingResponseCode.SERVICE_DISCONNECTED);
            handler.post(() -> detailsListener.onSkuDetailsResponse(res, null));
            return;
        }
        final BillingResult res = result(BillingResponseCode.OK);
        handler.post(() -> detailsListener.onSkuDetailsResponse(res, new ArrayList<SkuDetails>()));
    }

    /**
     * skuType is ignored, so every owned purchase is listed whatever type is asked for; the real
     * client returns only purchases of that type.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        if (!ready) {
            final BillingResult res = result(BillingResponseCode.SERVICE_DISCONNECTED);
            handler.post(() -> historyListener.onPurchaseHistoryResponse(res, null));
            return;
        }
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase p : OWNED) {
            try {
                records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
            } catch (JSONException e) {
                throw new IllegalStateException("Owned purchase has invalid JSON", e);
            }
        }
        final BillingResult res = result(BillingResponseCode.OK);
        handler.post(() -> historyListener.onPurchaseHistoryResponse(res, records));
    }

    private static BillingResult result(int code) {
        switch (code) {
            case BillingResponseCode.OK:
                return new BillingResult(code, "");
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return new BillingResult(code, "Billing service is not connected");
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return new BillingResult(code, "Item is not available for purchase");
            default:
                return new BillingResult(code, "");
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
