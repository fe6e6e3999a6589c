/*
 * Reads an order's id, title, time and price as strings; every key is required, and any missing
 * one makes the constructor throw JSONException.
 */
package ir.briravik.post;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderInfo {
    public final String orderId;
    public final String orderTitle;
    public final String orderTime;
    public final String orderPrice;

    public OrderInfo(JSONObject data) throws JSONException {
        orderId = data.getString("order_id");
        orderTitle = data.getString("title");
        orderTime = data.getString("time");
        orderPrice = data.getString("price");
    }
}
