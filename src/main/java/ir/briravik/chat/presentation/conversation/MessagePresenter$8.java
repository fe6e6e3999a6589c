package ir.briravik.chat.presentation.conversation;

import a.b.b.b_2;
import a.b.k;

/**
 * Keeps the subscription handle with the presenter. Results, errors and completion are all
 * ignored.
 */
public final class MessagePresenter$8 implements k {
    final MessagePresenter presenter;

    public MessagePresenter$8(MessagePresenter presenter) {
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
