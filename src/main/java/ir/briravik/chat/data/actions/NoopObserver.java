package ir.briravik.chat.data.actions;

import a.b.k;

/**
 * Discards every callback. manager is held but never used.
 */
public final class NoopObserver implements k {
    final ChatManager manager;

    public NoopObserver(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override
    public final void a_(Object obj) {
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
