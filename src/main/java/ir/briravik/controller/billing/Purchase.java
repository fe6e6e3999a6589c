/*
 * Parses the purchase JSON once in the constructor. Malformed JSON throws JSONException, and a
 * missing key gives an empty string through optString. originalJson and signature are kept as
 * received.
 */
package ir.briravik.controller.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it: the INAPP_PURCHASE_DATA JSON and its
 * signature.
 */
public final class Purchase {
    public final String itemType;
    public final String orderId;
    public final String sku;
    public final String price;
    public final String payload;
    public final String token;
    public final String originalJson;
    public final String signature;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = json;
        JSONObject o = new JSONObject(json);
        this.orderId = o.optString("orderId");
        this.sku = o.optString("productId");
        this.price = o.optString("price");
        this.payload = o.optString("developerPayload");
        // Reads "token", falls back to "purchaseToken", and gives an empty string when both are
        // absent.
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
