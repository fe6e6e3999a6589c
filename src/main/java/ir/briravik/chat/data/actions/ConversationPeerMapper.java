/*
 * Maps each Conversation passed through an RxJava stream to its peer field; an item of any other
 * type fails with a ClassCastException.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.functions.Function;

import ir.briravik.chat.data.model.Conversation;

final class ConversationPeerMapper implements Function {

    final ChatLocalStore repository;

    ConversationPeerMapper(ChatLocalStore chatLocalStore) {
        this.repository = chatLocalStore;
    }

    @Override
    public final Object apply(Object value) throws Exception {
        return ((Conversation) value).peer;
    }
}
