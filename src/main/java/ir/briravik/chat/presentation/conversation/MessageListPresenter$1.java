package ir.briravik.chat.presentation.conversation;

import a.b.k;

import android.util.Log;

import ir.briravik.chat.data.bus.events.ChatEvent;

final class MessageListPresenter$1 implements k {
    final MessageListPresenter presenter;

    MessageListPresenter$1(MessageListPresenter messageListPresenter) {
        presenter = messageListPresenter;
    }

    @Override
    public final void a_(Object obj) {
        // Both listed types reload this presenter's page, but only while the view is attached.
        switch (((ChatEvent) obj).type) {
            case "conversation_changed":
                if (presenter.isViewAttached()) {
                    presenter.loadPage(presenter.page);
                    return;
                }
                return;
            case "message_changed":
                if (presenter.isViewAttached()) {
                    presenter.loadPage(presenter.page);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void a(a.b.b.b_2 disposable) {
        presenter.disposables.a(disposable);
    }

    @Override
    public final void a(Throwable th) {
        Log.e("error on recieving", "event in CLP");
    }

    @Override
    public final void c_() {
    }
}
