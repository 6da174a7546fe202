package evbetra.app.speakerlouder90.billing2;

/**
 * A purchase as the app tracks it: the product id and the store's purchase token.
 */
public class BillingPurchase {

    private final String sku;
    private final String purchaseToken;

    public BillingPurchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "BillingPurchase(sku: " + sku + ", token: " + purchaseToken + ")";
    }
}
