package ir.briravik.chat.data.actions;

import a.b.k;

import ir.briravik.chat.data.model.Message;

/**
 * A successful send drains the next queued item. A failed send deletes the locally stored message
 * by its id.
 */
public final class MessageSendObserver implements k {
    final ChatManager manager;
    final Message message;

    public MessageSendObserver(ChatManager chatManager, Message message) {
        this.manager = chatManager;
        this.message = message;
    }

    @Override
    public final void a_(Object obj) {
        this.manager.handler.processQueue();
    }

    @Override
    public final void a(Throwable e) {
        manager.store.deleteMessage(message.getId());
    }

    @Override
    public final void c_() {
    }

    @Override
    public final void a(a.b.b.b_2 b) {
    }
}
