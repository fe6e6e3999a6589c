// Stand-in for the Bazaar app's billing service behind IInAppBillingService. It answers unpaid:
// billing is supported, but no buy completes (getBuyIntent answers BILLING_UNAVAILABLE) and the
// owned list holds only purchases a test put there itself with addPurchase; consuming one removes it.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final List<String[]> owned = new ArrayList<>();

    /** Test hook: the store now holds this purchase (type "inapp"; data is the purchase JSON). */
    public static synchronized void addPurchase(String sku, String purchaseData, String signature) {
        owned.add(new String[]{sku, purchaseData, signature});
    }

    @Override
    public int a(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    @Override
    public int b(int apiVersion, String packageName, String purchaseToken) {
        synchronized (UnpaidBillingService.class) {
            for (String[] purchase : owned) {
                if (purchaseToken.equals(tokenOf(purchase[1]))) {
                    owned.remove(purchase);
                    return RESULT_OK;
                }
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            synchronized (UnpaidBillingService.class) {
                for (String[] purchase : owned) {
                    skus.add(purchase[0]);
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static String tokenOf(String purchaseData) {
        try {
            JSONObject json = new JSONObject(purchaseData);
            return json.optString("token", json.optString("purchaseToken"));
        } catch (JSONException e) {
            return null;
        }
    }
}
