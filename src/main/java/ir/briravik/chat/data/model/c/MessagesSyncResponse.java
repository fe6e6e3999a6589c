/*
 * Response that carries a message list, stored as given, along with a status and an error message.
 */
package ir.briravik.chat.data.model.c;

import ir.briravik.chat.data.model.Message;

import java.util.List;

public final class MessagesSyncResponse extends BaseResponse {
    public List<Message> messages;

    public MessagesSyncResponse(String status, String errorMessage, List<Message> messages) {
        super(status, errorMessage);
        this.messages = messages;
    }
}
