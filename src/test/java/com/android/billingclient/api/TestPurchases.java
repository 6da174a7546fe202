package com.android.billingclient.api;

import org.json.JSONException;

/** Test-only access to the billing stand-in's owned purchases. */
public final class TestPurchases {
    private TestPurchases() {
    }

    /** Empties the owned list, then adds the lifetime pass when {@code owned} is true. */
    public static void ownLifetimePass(boolean owned) throws JSONException {
        BillingClient.OWNED.clear();
        if (owned) {
            BillingClient.OWNED.add(new Purchase(
                    "{\"productId\":\"com.smoothmobile.loudvolumeboost.lifetimepass\",\"purchaseToken\":\"t1\",\"purchaseState\":0}",
                    "sig"));
        }
    }
}
