package ir.briravik.chat.presentation.conversation;

import a.b.b.b_2;
import a.b.k;

import android.util.Log;

import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.presentation.view.activity.MessageActivity;
import ir.briravik.controller.DeepLinkIntents;

/**
 * Opens the post for the conversation's ad id through a deep link with source "chat", then closes
 * the message screen. Does nothing if the view has detached.
 */
public final class MessagePresenter$10 implements k<Conversation> {
    final MessagePresenter presenter;

    public MessagePresenter$10(MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void a(b_2 d) {
        presenter.disposables.a(d);
    }

    @Override
    public final void a_(Conversation conversation) {
        if (presenter.isViewAttached()) {
            MessageActivity activity = presenter.getView();
            activity.startActivity(DeepLinkIntents.postIntent(conversation.metadata.id, null, null, "chat"));
            activity.finish();
        }
    }

    @Override
    public final void a(Throwable t) {
        // An error is only logged, and the screen stays open.
        Log.e("Error", "ad not there");
    }

    @Override
    public final void c_() {
    }
}
