package ir.briravik.chat.data.actions;

import a.b.g_2;

import ir.briravik.chat.data.model.Message;

/**
 * Ignores its input and saves the message it was built with to the store.
 */
public final class MessageSaveFunction implements a.b.d.e {
    final ChatManager manager;
    final Message message;

    public MessageSaveFunction(ChatManager chatManager, Message message) {
        this.manager = chatManager;
        this.message = message;
    }

    @Override
    public final Object a(Object obj) throws Exception {
        return g_2.a(new SaveMessageCallable(manager.store, message));
    }
}
