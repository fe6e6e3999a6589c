package ir.briravik.chat.presentation.conversation;

import a.b.k;

final class ConversationPresenter$5 implements k {
    final ConversationPresenter presenter;

    ConversationPresenter$5(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final void a_(Object obj) {
        // A false result leaves the list untouched.
        if (((Boolean) obj).booleanValue()) {
            presenter.refreshMessages();
        }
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
