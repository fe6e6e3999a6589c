/*
 * Receives the server's answer to the logout request that ChatSettingsMenuListener sends.
 * onSubscribe puts the subscription in the presenter's disposables, and onNext and onError act on
 * the view only while it is attached, so an answer arriving after the screen has gone changes
 * nothing.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

import af.briravik.R;

import android.util.Log;

import ir.briravik.chat.data.model.c.AckResponse;

public final class LogoutResultSubscriber implements Observer {
    final ConversationListPresenter presenter;

    public LogoutResultSubscriber(ConversationListPresenter conversationListPresenter) {
        presenter = conversationListPresenter;
    }

    @Override
    public final void onNext(Object obj) {
        AckResponse ackResponse = (AckResponse) obj;
        // Only the status "ok" closes the list; any other status is shown the same way as a failed
        // request, with the network-unavailable toast, and the list stays open.
        switch (ackResponse.status) {
            case "ok":
                if (presenter.isViewAttached()) {
                    presenter.getView().finish();
                    return;
                }
                return;
            default:
                if (presenter.isViewAttached()) {
                    presenter.getView().showToast(R.string.network_unavailable);
                    return;
                }
                return;
        }
    }

    /**
     * Errors are logged and reported to the user as the network being unavailable.
     */
    @Override
    public final void onError(Throwable th) {
        Log.e("Chat Logout: ", "error");
        th.printStackTrace();
        if (presenter.isViewAttached()) {
            presenter.getView().showToast(R.string.network_unavailable);
        }
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        presenter.disposables.add(disposable);
    }
}
