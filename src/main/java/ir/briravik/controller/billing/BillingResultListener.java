/*
 * Callback with a single method through which a BillingResult reaches its implementer.
 */
package ir.briravik.controller.billing;

public interface BillingResultListener {
    abstract void onBillingResult(BillingResult result);
}
