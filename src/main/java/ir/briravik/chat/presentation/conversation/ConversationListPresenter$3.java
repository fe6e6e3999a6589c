package ir.briravik.chat.presentation.conversation;

import a.b.k;

import af.briravik.R;

import android.util.Log;

import ir.briravik.chat.data.model.c.AckResponse;

public final class ConversationListPresenter$3 implements k {
    final ConversationListPresenter presenter;

    public ConversationListPresenter$3(ConversationListPresenter conversationListPresenter) {
        presenter = conversationListPresenter;
    }

    @Override
    public final void a_(Object obj) {
        AckResponse ackResponse = (AckResponse) obj;
        // A null status throws NullPointerException from the string switch.
        switch (ackResponse.status) {
            case "ok":
                if (presenter.isViewAttached()) {
                    presenter.getView().finish();
                    return;
                }
                return;
            // Any status other than "ok" keeps the screen open and reports that the network is
            // unavailable.
            default:
                if (presenter.isViewAttached()) {
                    presenter.getView().showToast(R.string.network_unavailable);
                    return;
                }
                return;
        }
    }

    /**
     * Errors are only logged, and the user sees nothing.
     */
    @Override
    public final void a(Throwable th) {
        Log.e("Chat Logout: ", "error");
        th.printStackTrace();
    }

    @Override
    public final void c_() {
    }

    @Override
    public final void a(a.b.b.b_2 disposable) {
        presenter.disposables.a(disposable);
    }
}
