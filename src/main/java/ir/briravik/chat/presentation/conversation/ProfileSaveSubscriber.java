/*
 * Finishes the profile screen once the server answers the save: with -1, the value of
 * Activity.RESULT_OK, when the status is "ok", and with 0, the value of RESULT_CANCELED, for any
 * other status or an error.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import ir.briravik.chat.data.model.c.PeerResponse;

public final class ProfileSaveSubscriber implements Observer {
    final ProfilePresenter presenter;

    public ProfileSaveSubscriber(ProfilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        presenter.disposables.add(d);
    }

    @Override
    public final void onNext(Object response) {
        PeerResponse peerResponse = (PeerResponse) response;
        if (presenter.isViewAttached()) {
            if (peerResponse.status.equals("ok")) {
                presenter.getView().finishWithResult(-1);
            } else {
                presenter.getView().finishWithResult(0);
            }
        }
    }

    @Override
    public final void onError(Throwable t) {
        t.printStackTrace();
        // A failed request gives the same 0 result as a rejected save, so the caller cannot tell
        // the two apart.
        if (presenter.isViewAttached()) {
            presenter.getView().finishWithResult(0);
        }
    }

    @Override
    public final void onComplete() {
    }
}
