/*
 * Pairs a response code with a message that always ends with the code's description. For example,
 * (-1005, "User canceled.") reads "User canceled. (response: -1005:User cancelled)", and a null or
 * blank message keeps only the description.
 */
package ir.briravik.controller.billing;

public final class BillingResult {
    public int responseCode;
    String message;

    public BillingResult(int response, String message) {
        responseCode = response;
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDescription(response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDescription(response) + ")";
        }
    }
    public final boolean isFailure() {
        return responseCode != 0;
    }
    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
