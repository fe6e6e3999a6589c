/*
 * Consumes the purchases one by one and turns each BillingException into a result instead of
 * stopping, so one failure does not skip the rest. Only the first result reaches the listener and
 * later ones are dropped; an empty purchase list posts nothing.
 */
package ir.briravik.controller.billing;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumes purchases on a worker thread, ends the helper's async operation and hands the result of
 * the first purchase to the listener on the handler's thread.
 */
public final class ConsumePurchaseTask implements Runnable {
    private final BillingHelper helper;
    private final List<Purchase> purchases;
    private final BillingResultListener listener;
    private final Handler handler;

    public ConsumePurchaseTask(BillingHelper helper, List<Purchase> purchases, BillingResultListener listener, Handler handler) {
        this.helper = helper;
        this.purchases = purchases;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        final List<BillingResult> results = new ArrayList<BillingResult>();
        for (Purchase purchase : purchases) {
            try {
                helper.consumePurchase(purchase);
                // Code 0 marks a successful consume.
                results.add(new BillingResult(0, "Successful consume of sku " + purchase.sku));
            } catch (BillingException e) {
                results.add(e.result);
            }
        }
        // The async operation ends before any callback is posted, whether or not a listener is
        // set.
        helper.endAsyncOperation();
        if (!helper.disposed && listener != null && !results.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingResult(results.get(0));
                }
            });
        }
    }
}
