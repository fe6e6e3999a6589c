/*
 * Asks the repository to unblock the presenter's conversation when the unblock button is pressed.
 * The request runs on a new thread and its result goes to ClearSubscriber on the main thread; this
 * listener does not change any views itself.
 */
package ir.briravik.chat.presentation.view.fragment;

import android.view.View;

import ir.briravik.chat.presentation.conversation.ClearSubscriber;
import ir.briravik.chat.presentation.conversation.ConversationPresenter;

final class ComposeUnblockClickListener implements View.OnClickListener {
    final ComposeMessageFragment fragment;

    ComposeUnblockClickListener(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    public final void onClick(View view) {
        ConversationPresenter conversationPresenter = fragment.presenter;
        conversationPresenter.repository.unblockConversation(conversationPresenter.conversationId).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ClearSubscriber(conversationPresenter));
    }
}
