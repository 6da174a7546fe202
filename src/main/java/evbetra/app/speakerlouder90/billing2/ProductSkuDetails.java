package evbetra.app.speakerlouder90.billing2;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSkuDetails {

    private final String productId;
    private final String json;

    /**
     * The itemType argument is not read; only the JSON string decides the fields.
     */
    public ProductSkuDetails(String itemType, String jsonDetails) throws JSONException {
        this.json = jsonDetails;
        JSONObject details = new JSONObject(json);
        // optString yields an empty string when the key is missing, so a missing productId gives
        // "" and all such entries share one key in BillingCache.
        productId = details.optString("productId");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        // Prints the raw JSON as it was passed in, not a re-serialized form.
        return "SkuDetails:" + json;
    }

}
