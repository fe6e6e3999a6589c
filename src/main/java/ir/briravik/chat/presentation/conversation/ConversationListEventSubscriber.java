/*
 * Turns conversation-list bus events into screen actions. no_name opens the chat login screen for
 * a result, disable_chat replaces the list with the expired screen, the three channel events set
 * the title, logout closes the list, and limit_reached shows a toast. Each event is handled on its
 * own, with no state kept between events. The subscription is added to the presenter's
 * disposables. Errors and completion are ignored, and under the Rx contract no further events
 * arrive after an error.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

import af.briravik.R;

import android.content.Intent;

import ir.briravik.app.ExpiredActivity;
import ir.briravik.chat.data.bus.events.ChatEvent;
import ir.briravik.chat.presentation.view.activity.ChatLoginActivity;
import ir.briravik.chat.presentation.view.activity.ConversationListActivity;

final class ConversationListEventSubscriber implements Observer {
    final ConversationListPresenter presenter;

    ConversationListEventSubscriber(ConversationListPresenter conversationListPresenter) {
        presenter = conversationListPresenter;
    }

    @Override
    public final void onNext(Object obj) {
        // Every branch acts only while the view is attached. Unknown types are ignored.
        switch (((ChatEvent) obj).name) {
            case "no_name":
                // If the view is gone, the event is dropped, not queued, so a detached screen
                // never opens login later.
                if (presenter.isViewAttached()) {
                    // The view is cast to ConversationListActivity, so this subscriber works only
                    // when that activity is the presenter's view.
                    ConversationListActivity conversationListActivity = (ConversationListActivity) presenter.getView();
                    // Request code 625 must match the one the list activity checks when the login
                    // result comes back.
                    conversationListActivity.startActivityForResult(new Intent(conversationListActivity, ChatLoginActivity.class), 625);
                    return;
                }
                return;
            case "disable_chat":
                if (presenter.isViewAttached()) {
                    ConversationListActivity conversationListActivity2 = (ConversationListActivity) presenter.getView();
                    // The expired screen starts in a new task with chat_only and force_update set,
                    // and the list is closed.
                    Intent intent2 = new Intent(conversationListActivity2, ExpiredActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra("chat_only", true);
                    intent2.putExtra("force_update", true);
                    conversationListActivity2.startActivity(intent2);
                    // finish runs after startActivity, so the list closes once the expired screen
                    // has been requested.
                    conversationListActivity2.finish();
                    return;
                }
                return;
            // These three events set the title to the connection state.
            case "channel_connected":
                if (presenter.isViewAttached()) {
                    presenter.getView().setTitleRes(R.string.online);
                    return;
                }
                return;
            case "channel_disconnected":
                if (presenter.isViewAttached()) {
                    presenter.getView().setTitleRes(R.string.offline);
                    return;
                }
                return;
            case "channel_connecting":
                if (presenter.isViewAttached()) {
                    presenter.getView().setTitleRes(R.string.connecting_);
                    return;
                }
                return;
            // The logout event closes the list screen.
            case "logout":
                if (presenter.isViewAttached()) {
                    ((ConversationListActivity) presenter.getView()).finish();
                    return;
                }
                return;
            case "limit_reached":
                if (presenter.isViewAttached()) {
                    // Only a toast is shown and nothing else changes, so the user stays on the
                    // list.
                    presenter.getView().showToast(R.string.limit_reached_error);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        // The presenter's disposables hold this handle, so clearing them stops event delivery.
        presenter.disposables.add(disposable);
    }

    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onComplete() {
    }
}
