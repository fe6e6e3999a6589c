/*
 * Observer that asks the manager's outbox sender to process its queue on every emitted item;
 * errors, completion and subscription are ignored, so a failed upstream never starts a send.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observer;

public final class ProcessQueueObserver implements Observer {
    final ChatManager manager;

    public ProcessQueueObserver(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override
    public final void onNext(Object obj) {
        this.manager.handler.processQueue();
    }

    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable b) {
    }
}
