package ir.briravik.chat.presentation.conversation;

import a.b.k;

/**
 * Ignores all results. It only keeps its subscription in the presenter's disposables.
 */
public final class ConversationPresenter$7 implements k {
    final ConversationPresenter presenter;

    public ConversationPresenter$7(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final void a_(Object obj) {
    }

    @Override
    public final void a(Throwable th) {
    }

    @Override
    public final void c_() {
    }

    @Override
    public final void a(a.b.b.b_2 disposable) {
        presenter.disposables.a(disposable);
    }
}
