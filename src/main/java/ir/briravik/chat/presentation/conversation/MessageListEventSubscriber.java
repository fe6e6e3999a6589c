/*
 * Reloads the message list presenter's current page when a conversation_changed or message_changed
 * event arrives, and ignores other names. The subscription is registered with the presenter's
 * disposables, and an error is only logged.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

import android.util.Log;

import ir.briravik.chat.data.bus.events.ChatEvent;

final class MessageListEventSubscriber implements Observer {
    final MessageListPresenter presenter;

    MessageListEventSubscriber(MessageListPresenter messageListPresenter) {
        presenter = messageListPresenter;
    }

    /**
     * A null event name throws NullPointerException from the string switch.
     */
    @Override
    public final void onNext(Object obj) {
        // Both listed types reload this presenter's page, but only while the view is attached.
        switch (((ChatEvent) obj).name) {
            case "conversation_changed":
                if (presenter.isViewAttached()) {
                    // presenter.page is read at event time, so the tab repeats its own kind of
                    // fetch.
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
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        presenter.disposables.add(disposable);
    }

    @Override
    public final void onError(Throwable th) {
        // Once onError runs the stream has ended, so later events no longer trigger reloads.
        Log.e("error on recieving", "event in CLP");
    }

    @Override
    public final void onComplete() {
    }
}
