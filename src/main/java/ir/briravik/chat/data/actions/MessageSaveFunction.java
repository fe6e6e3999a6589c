/*
 * Ignores its input and maps it to an Observable that saves the captured message to the manager's
 * store when subscribed.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observable;

import ir.briravik.chat.data.model.Message;

public final class MessageSaveFunction implements io.reactivex.functions.Function {
    final ChatManager manager;
    final Message message;

    public MessageSaveFunction(ChatManager chatManager, Message message) {
        this.manager = chatManager;
        this.message = message;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // fromCallable defers the write until subscription, so nothing is saved unless the stream
        // is subscribed.
        return Observable.fromCallable(new SaveMessageCallable(manager.store, message));
    }
}
