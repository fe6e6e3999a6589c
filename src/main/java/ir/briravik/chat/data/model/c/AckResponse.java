/*
 * A BaseResponse subtype that adds no fields.
 */
package ir.briravik.chat.data.model.c;

public final class AckResponse extends BaseResponse {
    public AckResponse(String status, String errorMessage) {
        super(status, errorMessage);
    }
}
