package ir.briravik.chat.data.actions;

import a.b.k;

/**
 * Each emitted value triggers an outbox drain. Errors and completion are ignored.
 */
public final class ProcessQueueObserver implements k {
    final ChatManager manager;

    public ProcessQueueObserver(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override
    public final void a_(Object obj) {
        this.manager.handler.processQueue();
    }

    @Override
    public final void a(Throwable e) {
    }

    @Override
    public final void c_() {
    }

    @Override
    public final void a(a.b.b.b_2 b) {
    }
}
