/*
 * Response that carries one conversation along with a status and an error message; the
 * conversation reference is final.
 */
package ir.briravik.chat.data.model.c;

import ir.briravik.chat.data.model.Conversation;

public final class ConversationResponse extends BaseResponse {
    public final Conversation conversation;

    public ConversationResponse(String status, String errorMessage, Conversation conversation) {
        super(status, errorMessage);
        this.conversation = conversation;
    }
}
