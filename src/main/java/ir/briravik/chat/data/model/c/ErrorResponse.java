/*
 * A BaseResponse subtype that adds no fields.
 */
package ir.briravik.chat.data.model.c;

public final class ErrorResponse extends BaseResponse {
    public ErrorResponse(String status, String errorMessage) {
        super(status, errorMessage);
    }
}
