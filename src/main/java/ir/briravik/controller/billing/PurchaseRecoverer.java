/*
 * Runs on its own thread to settle in-app purchases still held by the billing helper: it waits
 * until the helper is ready, queries "inapp" purchases, and for each one sends the payload parts,
 * original JSON and signature to the server through ApiClient. Purchases whose response carries an
 * error other than 401 (a missing error counts as 0) are consumed and counted. The whole pass
 * holds the helper's monitor, so the helper's ready signal must arrive as a notify on that same
 * object. Outcomes go to the analytics holder, and a toast with the recovered count is posted back
 * through a Handler.
 */
package ir.briravik.controller.billing;

import af.briravik.R;

import android.os.Handler;
import android.util.Log;

import ir.briravik.app.BriravikApp;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.widget.BriravikToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseRecoverer extends Thread {

    /**
     * Created by the no-argument constructor while the object is built, so it binds to the Looper
     * of the thread that calls newInstance; that thread needs a Looper, and the final toast runs
     * there rather than on this worker thread.
     */
    private final Handler handler = new Handler();

    private final BillingHelper iabHelper;

    private PurchaseRecoverer() {
        // May be null; startRecovery then refuses to start the thread.
        this.iabHelper = BriravikApp.getInstance().getController();
    }

    public static PurchaseRecoverer newInstance() {
        return new PurchaseRecoverer();
    }

    /**
     * Returns false and starts nothing without a billing helper. A Thread can be started once, so
     * each recovery needs a new instance from newInstance.
     */
    public final boolean startRecovery() {
        if (this.iabHelper != null) {
            this.start();
            return true;
        }
        return false;
    }

    @Override
    public final void run() {
        int allPurchasesCount = 0;
        int recoveredCount = 0;

        // Holding the helper's lock for the whole pass makes other code synchronizing on the
        // helper wait until recovery ends; wait() releases the lock just while waiting.
        synchronized (iabHelper) {
            // Any unexpected failure stops the whole recovery.
            try {
                // Loops instead of waiting once, so a spurious wake-up or an interrupt, which is
                // only logged, goes back to wait() until isReady() is true.
                while (!iabHelper.isReady()) {
                    try {
                        iabHelper.wait();
                    } catch (InterruptedException e) {
                        Log.w(getClass().getSimpleName(), "RecoverFailedPurchases :: Interrupted. mIabHelper.isReady= " + iabHelper.isReady());
                    }
                }

                final ArrayList<Purchase> purchases = iabHelper.queryPurchases("inapp");
                // With a null result both counts stay 0, so neither summary log nor toast follows.
                if (purchases == null) {
                    Log.w(getClass().getSimpleName(), "getPurchases failed! (null)");
                } else {
                    for (final Purchase purchase : purchases) {
                        // Counts purchases skipped below as well, for the summary log.
                        allPurchasesCount++;
                        // The payload is read as "<first part>;<comma list>", e.g. "p1;a,b" gives
                        // payloadArray ["p1", "a,b"] and filters ["a", "b"]. Without ';', or with
                        // nothing after it (split drops trailing empty strings), the length is 1
                        // and the purchase is skipped unconsumed.
                        final String[] payloadArray = purchase.payload.split(";");
                        if (payloadArray.length <= 1) {
                            Log.w(getClass().getSimpleName(), "purchase with old payload format. Can't recover :(");
                            BriravikApp.getInstance().getAnalyticsHolder().trackPurchase("recover", "Failed: old payload format", purchase.orderId, false);
                            continue;
                        }
                        JSONArray filters = new JSONArray();
                        String[] filterSplit = payloadArray[1].split(",");
                        for (String filter : filterSplit) {
                            filters.put(filter);
                        }

                        try {
                            final JsonRpcRequest promotePurchaseRequest = new JsonRpcRequest(ApiMethod.PAY_POST,
                                    payloadArray[0],
                                    purchase.originalJson,
                                    purchase.signature,
                                    filters);
                            // Blocking network call, which is why this work runs on the recovery
                            // thread.
                            final JSONObject res = ApiClient.getInstance().execute(promotePurchaseRequest);

                            // Stays 0 when the response has no integer "error", which falls into
                            // the default branch and consumes the purchase.
                            int errorCode = 0;
                            try {
                                errorCode = res.getInt("error");
                            } catch (JSONException e) {
                                Log.e(getClass().getName(), "promotePost :: res= " + res, e);
                            }
                            switch (errorCode) {
                                // Among answered requests, 401 is the one code that leaves the
                                // purchase unconsumed and uncounted.
                                case 401:
                                    BriravikApp.getInstance().getAnalyticsHolder().trackPurchase("recover", "Failed: errorCode(" + errorCode + ")", purchase.orderId, true);
                                    break;
                                default:
                                    iabHelper.consumePurchase(purchase);
                                    recoveredCount++;
                                    BriravikApp.getInstance().getAnalyticsHolder().trackPurchase("recover", "Success: errorCode(" + errorCode + ")", purchase.orderId, true);
                                    break;
                            }
                        } catch (RuntimeException ex) {
                            // A RuntimeException from building or sending the request or reading
                            // the response ends up here; the purchase is not consumed and the loop
                            // goes on with the next one.
                            Log.w(getClass().getSimpleName(), "purchase with invalid payload format. Can't recover :(", ex);
                            BriravikApp.getInstance().getAnalyticsHolder().trackPurchase("recover", "Failed: Invalid payload", purchase.orderId, false);
                        }
                    }
                }
            } catch (Throwable e) {
                Log.w(getClass().getSimpleName(), "getPurchases failed! (exception)", e);
                BriravikApp.getInstance().getAnalyticsHolder().trackPurchase("recover", "Failed: getPurchases() failed", "N/A", false);
            }
        }
        // Nothing is logged when no purchases were found.
        if (recoveredCount > 0) {
            Log.i(getClass().getSimpleName(), "From " + allPurchasesCount + " purchases, " + recoveredCount + " were recovered.");
        } else if (allPurchasesCount > 0) {
            Log.i(getClass().getSimpleName(), "We have " + allPurchasesCount + " not recovered purchases :(");
        }
        if (recoveredCount > 0) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final int finalRecoveredCount = recoveredCount;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The count goes through NumberFormatUtils.toPersianDigits before being
                    // inserted into the string resource.
                    BriravikToast.show(BriravikApp.getInstance(),
                            BriravikApp.getInstance().getString(R.string.dialog_body_purchase_recovered,
                                    NumberFormatUtils.toPersianDigits(String.valueOf(finalRecoveredCount))));
                }
            });
        }
    }
}
