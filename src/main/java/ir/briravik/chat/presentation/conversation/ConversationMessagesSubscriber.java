/*
 * Observer of message lists for an open conversation. Each list replaces the fragment adapter's
 * data, and then the first server message in list order is marked seen if it is newer than the
 * list's firstId. Marking stores a seen command through UpdateMarkableAction on a new thread, runs
 * BoundaryUpdateConsumer on it, and delivers it to ProcessQueueObserver on the main thread. The
 * list's size decides the empty state. onComplete and onError both clear the presenter's loading
 * flag, and only a successful completion replays a queued refresh.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observable;
import io.reactivex.Observer;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.BoundaryUpdateConsumer;
import ir.briravik.chat.data.actions.ProcessQueueObserver;
import ir.briravik.chat.data.actions.UpdateMarkableAction;
import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.MessageList;
import ir.briravik.chat.presentation.view.fragment.ComposeMessageFragment;

import java.util.Iterator;
import java.util.UUID;

final class ConversationMessagesSubscriber implements Observer {
    final ConversationPresenter presenter;

    ConversationMessagesSubscriber(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final void onNext(Object obj) {
        Message message;
        MessageList messageList = (MessageList) obj;
        if (presenter.isViewAttached()) {
            final ComposeMessageFragment fragment = (ComposeMessageFragment) presenter.getView();
            fragment.adapter.messages = messageList;
            fragment.adapter.notifyDataSetChanged();
            ConversationPresenter conversationPresenter = fragment.presenter;
            // Scans in list order and stops at the first message whose isFromServer is true;
            // message stays null when none is, which skips the marking below.
            Iterator it = messageList.iterator();
            while (true) {
                if (it.hasNext()) {
                    message = (Message) it.next();
                    if (message.isFromServer()) {
                        break;
                    }
                } else {
                    message = null;
                    break;
                }
            }
            // UUID.timestamp() throws for UUIDs that are not version 1, and UUID.fromString throws
            // for malformed ids. For example, a message time of 200 against a firstId time of 150
            // marks the message read, while 150 against 150 does not.
            // only mark when the newest server message is newer than the list's reference id
            if (message != null && (messageList.firstId == null || UUID.fromString(message.getId()).timestamp() > UUID.fromString(messageList.firstId).timestamp())) {
                ChatManager chatManager = conversationPresenter.repository;
                String str = conversationPresenter.conversationId;
                String id = message.getId();
                // The presenter's conversationId goes in as senderId and the message id as
                // recipientId.
                UpdateMarkableAction updateMarkableAction = new UpdateMarkableAction(chatManager.store, str, id);
                Observable.fromCallable(updateMarkableAction).doOnNext(new BoundaryUpdateConsumer(chatManager, str, id)).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ProcessQueueObserver(chatManager));
            }
            presenter.getView();
            // An empty list shows the empty state; any message hides it.
            if (messageList.size() > 0) {
                presenter.getView().showEmptyState(false);
            } else {
                presenter.getView().showEmptyState(true);
            }
        }
    }

    @Override
    public final void onComplete() {
        if (presenter.isViewAttached()) {
            presenter.getView();
        }
        presenter.loading = false;
        // A refresh requested while loading is replayed here; onError below clears refreshQueued
        // instead, so a failed load drops the queued request.
        if (presenter.refreshQueued) {
            presenter.refreshMessages();
        }
    }

    @Override
    public final void onError(Throwable th) {
        th.printStackTrace();
        presenter.loading = false;
        presenter.refreshQueued = false;
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        presenter.disposables.add(disposable);
    }
}
