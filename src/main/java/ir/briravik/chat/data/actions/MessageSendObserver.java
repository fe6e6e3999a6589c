/*
 * Observer whose every emitted item asks the outbox sender to process its queue, and whose error
 * deletes the captured message from the local store by its id. Completion and subscription are
 * ignored.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observer;

import ir.briravik.chat.data.model.Message;

public final class MessageSendObserver implements Observer {
    final ChatManager manager;
    final Message message;

    public MessageSendObserver(ChatManager chatManager, Message message) {
        this.manager = chatManager;
        this.message = message;
    }

    @Override
    public final void onNext(Object obj) {
        this.manager.handler.processQueue();
    }

    @Override
    public final void onError(Throwable e) {
        // Removes the stored copy so that a failed step leaves no local message behind.
        manager.store.deleteMessage(message.getId());
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable b) {
    }
}
