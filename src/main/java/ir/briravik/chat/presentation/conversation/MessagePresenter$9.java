package ir.briravik.chat.presentation.conversation;

import a.b.b.b_2;
import a.b.k;

/**
 * Registers its subscription handle with the presenter. Every delivered value, error and
 * completion is ignored.
 */
public final class MessagePresenter$9 implements k {
    final MessagePresenter presenter;

    public MessagePresenter$9(MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void a(b_2 d) {
        presenter.disposables.a(d);
    }

    @Override
    public final void a_(Object g) {
    }

    @Override
    public final void a(Throwable t) {
    }

    @Override
    public final void c_() {
    }
}
