package ir.briravik.chat.presentation.conversation;

import a.b.b.b_2;
import a.b.k;

import ir.briravik.chat.data.model.c.PeerResponse;

/**
 * Handles a PeerResponse. Status "ok" finishes the view with -1, and any other status finishes it
 * with 0.
 */
public final class ProfilePresenter$3 implements k {
    final ProfilePresenter presenter;

    public ProfilePresenter$3(ProfilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void a(b_2 d) {
        presenter.disposables.a(d);
    }

    @Override
    public final void a_(Object response) {
        PeerResponse g = (PeerResponse) response;
        // Nothing happens if the view detached before the response arrived.
        if (presenter.isViewAttached()) {
            if (g.status.equals("ok")) {
                presenter.getView().finishWithResult(-1);
            } else {
                presenter.getView().finishWithResult(0);
            }
        }
    }

    @Override
    public final void a(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public final void c_() {
    }
}
