/*
 * After each edit in the composer, sends a throttled typing notification for the presenter's
 * conversation, keeping the last send time in the presenter's lastUpdate field.
 */
package ir.briravik.chat.presentation.view.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import ir.briravik.chat.presentation.conversation.ConversationPresenter;
import ir.briravik.chat.presentation.conversation.ConversationRefreshSubscriber;

final class ComposeTextWatcher implements TextWatcher {
    final ComposeMessageFragment fragment;

    ComposeTextWatcher(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void afterTextChanged(Editable editable) {
        // Example: with lastUpdate at 10,000 ms, an edit at 11,200 ms (a gap of 1,200) is ignored.
        // An edit at 11,600 ms (a gap of 1,600) sends and moves lastUpdate to 11,600. A gap of
        // exactly 1,500 is also ignored.
        ConversationPresenter conversationPresenter = this.fragment.presenter;
        // at most one notification every 1.5 seconds
        if (System.currentTimeMillis() - conversationPresenter.lastUpdate > 1500) {
            conversationPresenter.lastUpdate = System.currentTimeMillis();
            // The request runs on a new thread, and its result reaches
            // ConversationRefreshSubscriber on the main thread.
            conversationPresenter.repository.notifyTyping(conversationPresenter.conversationId).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ConversationRefreshSubscriber(conversationPresenter));
        }
    }
}
