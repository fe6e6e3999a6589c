/*
 * Parses one pricing plan from JSON into mutable public fields. The keys id, slug, title, desc,
 * price, mandatory, paid and available are required and throw JSONException when missing. pay_id
 * defaults to "0", reason and conflicts default to the empty string, and until defaults to 0. A
 * present but non-numeric "until" also becomes 0 through optLong. The class is Serializable so
 * plans can be passed around whole.
 */
package ir.briravik.post;

import af.briravik.R;

import android.content.SharedPreferences;

import ir.briravik.app.BriravikApp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PricingPlan implements Serializable {
    public long planId;
    public String slug;
    public String title;
    public String description;
    public long price;
    public boolean mandatory;
    public boolean paid;
    public String payId;
    public boolean available;
    public String reason;
    public long until;
    public String conflicts;
    public final String currency;

    public PricingPlan(JSONObject data) throws JSONException {
        planId = data.getInt("id");
        slug = data.getString("slug");
        title = data.getString("title");
        description = data.getString("desc");
        price = data.getLong("price");
        mandatory = data.getBoolean("mandatory");
        paid = data.getBoolean("paid");
        payId = data.has("pay_id") ? data.getString("pay_id") : "0";
        available = data.getBoolean("available");
        reason = data.has("reason") ? data.getString("reason") : "";
        until = data.has("until") ? data.optLong("until", 0L) : 0L;
        conflicts = data.has("conflicts") ? data.getString("conflicts") : "";
        // currency does not come from the plan JSON. It is the "crncy" preference, falling back to
        // the default_currency resource, and needs BriravikApp already set up.
        SharedPreferences preferences = BriravikApp.getInstance()
                .getSharedPreferences("briravik.pref", 0);
        String defCurrency = BriravikApp.getInstance().getString(R.string
                .default_currency);
        currency = preferences.getString("crncy", defCurrency);
    }
}
