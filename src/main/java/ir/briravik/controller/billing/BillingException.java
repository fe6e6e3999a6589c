/*
 * Checked exception that carries a BillingResult and uses that result's composed message, code
 * description included, as its own message.
 */
package ir.briravik.controller.billing;

public final class BillingException extends Exception {
    BillingResult result;

    private BillingException(BillingResult r) {
        this(r, null);
    }
    public BillingException(int code, String message) {
        this(new BillingResult(code, message));
    }
    private BillingException(BillingResult r, Exception cause) {
        super(r.message, cause);
        result = r;
    }
    /**
     * Wraps a cause under helper code -1001, which getResponseDescription describes as a remote
     * exception.
     */
    public BillingException(String message, Exception cause) {
        this(new BillingResult(-1001, message), cause);
    }
}
