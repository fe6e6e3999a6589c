/*
 * Empty interface with no methods for implementers to provide.
 */
package ir.briravik.controller.billing;

public interface BillingCallback {

}
