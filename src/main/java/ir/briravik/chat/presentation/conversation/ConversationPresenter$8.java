package ir.briravik.chat.presentation.conversation;

import a.b.k;

public final class ConversationPresenter$8 implements k {
    final ConversationPresenter presenter;

    public ConversationPresenter$8(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final void a_(Object obj) {
        // On true, asks the repository to update this conversation. Errors are only printed.
        if (((Boolean) obj).booleanValue()) {
            presenter.repository.updateConversation(presenter.conversationId);
        }
    }

    @Override
    public final void a(Throwable th) {
        th.printStackTrace();
    }

    @Override
    public final void c_() {
    }

    @Override
    public final void a(a.b.b.b_2 disposable) {
    }
}
