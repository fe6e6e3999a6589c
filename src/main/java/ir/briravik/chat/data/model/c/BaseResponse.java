/*
 * Status and error-message pair shared by response types; both fields are public and reassignable.
 */
package ir.briravik.chat.data.model.c;

public class BaseResponse {
    public String status;
    public String errorMessage;

    public BaseResponse(String status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }

    /**
     * A null field prints as "null".
     */
    @Override
    public String toString() {
        return "Status: " + status + ", errorMessage: " + errorMessage;
    }
}
