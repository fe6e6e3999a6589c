/*
 * Response that carries two messages along with a status and an error message.
 */
package ir.briravik.chat.data.model.c;

import ir.briravik.chat.data.model.Message;

public final class MessageResponse extends BaseResponse {
    public Message firstMessage;
    public Message secondMessage;

    /**
     * errorMessage sits between the two messages in the argument order, so the two Message
     * arguments can be swapped without a compile error.
     */
    public MessageResponse(String status, Message firstMessage, String errorMessage,
                           Message secondMessage) {
        super(status, errorMessage);
        this.firstMessage = firstMessage;
        this.secondMessage = secondMessage;
    }
}
