package ir.briravik.controller.billing;

/**
 * Callback that notifies when a purchase is finished.
 */
public interface PurchaseFinishedListener {
    abstract void onPurchaseFinished(BillingResult result, Purchase info);
}
