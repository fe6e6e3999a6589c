/*
 * A BaseResponse subtype that adds no fields.
 */
package ir.briravik.chat.data.model.c;

public final class SimpleResponse extends BaseResponse {
    public SimpleResponse(String status, String errorMessage) {
        super(status, errorMessage);
    }
}
