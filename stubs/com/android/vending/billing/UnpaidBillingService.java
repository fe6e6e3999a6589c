// Stand-in for the Bazaar app's billing service behind IInAppBillingService. It answers unpaid:
// billing is supported, but no buy completes (getBuyIntent answers BILLING_UNAVAILABLE) and the
// owned list holds only purchases a test put there itself with addPurchase; consuming one removes it.
// A test may also have the user pay for the next buy (payNext): getBuyIntent then makes that purchase
// and answers a buy intent whose result is what Bazaar's payment screen returns.
// It signs each purchase's data (SHA1withRSA, Base64) with its own key, as Bazaar does; verify is
// the check a backend makes with Bazaar's public key.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.security.KeyPair;
import java.util.Base64;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final List<String[]> owned = new ArrayList<>();
    private static KeyPair key;
    private static String nextOrder;

    /** Test hook: the store now holds this purchase (type "inapp"; data is the purchase JSON), signed. */
    public static synchronized void addPurchase(String sku, String purchaseData) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key().getPrivate());
        signer.update(purchaseData.getBytes("UTF-8"));
        owned.add(new String[]{sku, purchaseData, Base64.getEncoder().encodeToString(signer.sign())});
    }

    /** Test hook: the user pays for the next buy in Bazaar, under this order id. */
    public static synchronized void payNext(String orderId) {
        nextOrder = orderId;
    }

    /** Whether signature is this store's signature of purchaseData. */
    public static synchronized boolean verify(String purchaseData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key().getPublic());
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static KeyPair key() throws Exception {
        if (key == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
        }
        return key;
    }

    @Override
    public int a(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        synchronized (UnpaidBillingService.class) {
            if (nextOrder == null) {
                bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return bundle;
            }
            try {
                String data = new JSONObject().put("orderId", nextOrder).put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", "token-" + nextOrder).toString();
                nextOrder = null;
                addPurchase(sku, data);
                String[] purchase = owned.get(owned.size() - 1);
                Intent result = new Intent("ir.cafebazaar.pardakht.PURCHASE").setPackage("com.farsitel.bazaar")
                        .putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", purchase[2]);
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, result,
                        PendingIntent.FLAG_IMMUTABLE));
            } catch (Exception e) {
                bundle.putInt("RESPONSE_CODE", 6);
            }
        }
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
