/*
 * Handles the server's answer to a conversation request for the id captured at construction. An
 * error of invalid_conversation or peer_not_found evicts that local conversation, and other errors
 * are ignored. On ok, the returned conversation replaces the local row and a conversation-changed
 * event is posted.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.bus.events.ChatEvents;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.c.ConversationResponse;

public final class ConversationCreatedConsumer implements io.reactivex.functions.Consumer {
    final ChatManager manager;
    final String conversationId;

    public ConversationCreatedConsumer(ChatManager chatManager, String str) {
        this.manager = chatManager;
        this.conversationId = str;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        ConversationResponse response = (ConversationResponse) obj;
        // A switch on a String throws NullPointerException when status is null; a status other
        // than 'error' or 'ok' matches no case and does nothing.
        switch ((response.status)) {
            case "error":
                // A null errorMessage throws here as well; unknown messages return without
                // touching the store.
                switch ((response.errorMessage)) {
                    case "invalid_conversation":
                        manager.store.evictConversation(conversationId);
                        return;
                    case "peer_not_found":
                        manager.store.evictConversation(conversationId);
                        return;
                    default:
                        return;
                }
            case "ok":
                Conversation conversation = (response.conversation);
                // The server's copy replaces the placeholder row saved under the same id.
                manager.store.evictConversation(conversation.id);
                manager.store.saveConversation(conversation);
                // Posted under the captured id rather than conversation.id; if the two differ,
                // only listeners of the captured id are told.
                manager.bus.post(ChatEvents.createConversationChanged(conversationId));
                return;
        }
    }
}
