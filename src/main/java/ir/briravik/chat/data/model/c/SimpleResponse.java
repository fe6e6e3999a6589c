package ir.briravik.chat.data.model.c;

/**
 * Carries only status and errorMessage.
 */
public final class SimpleResponse extends Response2 {
    public SimpleResponse(String status, String errorMessage) {
        super(status, errorMessage);
    }
}
