/*
 * Opens the post a conversation belongs to: MessageActivity loads the conversation when its
 * toolbar title is tapped, and this subscriber turns the conversation's metadata token into a post
 * deep link, then closes the message screen.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.util.Log;

import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.presentation.view.activity.MessageActivity;
import ir.briravik.controller.DeepLinkIntents;

public final class OpenPostSubscriber implements Observer<Conversation> {
    final MessagePresenter presenter;

    public OpenPostSubscriber(MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        presenter.disposables.add(d);
    }

    @Override
    public final void onNext(Conversation conversation) {
        // Nothing happens if the screen went away before the conversation finished loading.
        if (presenter.isViewAttached()) {
            MessageActivity activity = presenter.getView();
            activity.startActivity(DeepLinkIntents.postIntent(conversation.metadata.token, null, null, "chat"));
            activity.finish();
        }
    }

    @Override
    public final void onError(Throwable t) {
        Log.e("Error", "ad not there");
    }

    @Override
    public final void onComplete() {
    }
}
