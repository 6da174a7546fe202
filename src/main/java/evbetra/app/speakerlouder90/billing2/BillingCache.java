/*
 * Keeps in-memory maps of product details keyed by product id and purchases keyed by purchase
 * token. The package-private add methods fill them, and callers query either the tokens of one
 * product or a snapshot list of all purchases.
 */
package evbetra.app.speakerlouder90.billing2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingCache {

    Map<String, ProductSkuDetails> skuDetails = new HashMap<>();
    Map<String, BillingPurchase> purchases = new HashMap<>();

    BillingCache() {
    }

    void addPurchase(BillingPurchase purchase) {
        // A second purchase with the same token replaces the first.
        purchases.put(purchase.getPurchaseToken(), purchase);
    }

    void addSkuDetails(ProductSkuDetails details) {
        skuDetails.put(details.getProductId(), details);
    }

    List<String> getTokensForProduct(String product) {
        List<String> tokens = new ArrayList<>();
        for (BillingPurchase purchase : purchases.values()) {
            if (purchase.getSku().equals(product)) {
                tokens.add(purchase.getPurchaseToken());
            }
        }
        return tokens;
    }

    public List<BillingPurchase> getPurchases() {
        return new ArrayList<>(purchases.values());
    }
}
