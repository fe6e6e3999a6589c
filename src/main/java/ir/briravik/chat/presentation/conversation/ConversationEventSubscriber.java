/*
 * Observer of chat events for an open conversation, which adds its subscription to the presenter's
 * disposables. For each event it picks a refresh by name: "message_changed" reloads the messages,
 * "block_state_changed" and "conversation_changed" reload the conversation state, and any other
 * name is ignored.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

import android.util.Log;

import ir.briravik.chat.data.bus.events.ChatEvent;

final class ConversationEventSubscriber implements Observer {
    final ConversationPresenter presenter;

    ConversationEventSubscriber(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final void onNext(Object obj) {
        // The cast throws ClassCastException for anything that is not a ChatEvent, and a null name
        // makes the switch throw NullPointerException.
        switch (((ChatEvent) obj).name) {
            case "message_changed":
                presenter.refreshMessages();
                return;
            case "block_state_changed":
                presenter.refreshConversationState();
                return;
            case "conversation_changed":
                presenter.refreshConversationState();
                Log.e("test", "called");
                return;
            default:
                return;
        }
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        presenter.disposables.add(disposable);
    }
}
