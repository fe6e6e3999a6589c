/*
 * Saves the profile name typed into the given field when the save button is pressed. The text is
 * read at click time and passed as typed, with no trim or empty check, to a ProfileUpdateRequest
 * on the chat manager's socket repository. Each emission passes through ResultOkConsumer and then
 * PeerTicketConsumer on a new thread. The outcome reaches ProfileSaveSubscriber on the main
 * thread.
 */
package ir.briravik.chat.presentation.view.fragment;

import io.reactivex.Observable;

import android.view.View;
import android.widget.EditText;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.PeerTicketConsumer;
import ir.briravik.chat.data.actions.ChatSocketRepository;
import ir.briravik.chat.data.actions.ProfileUpdateRequest;
import ir.briravik.chat.data.actions.ResultOkConsumer;
import ir.briravik.chat.presentation.conversation.ProfilePresenter;
import ir.briravik.chat.presentation.conversation.ProfileSaveSubscriber;

final class ProfileSaveClickListener implements View.OnClickListener {
    final EditText nameEditText;
    final UserProfileFragment fragment;

    ProfileSaveClickListener(UserProfileFragment userProfileFragment, EditText editText) {
        this.fragment = userProfileFragment;
        this.nameEditText = editText;
    }

    public final void onClick(View view) {
        ProfilePresenter profilePresenter = this.fragment.presenter;
        String obj = this.nameEditText.getText().toString();
        ChatManager chatManager = profilePresenter.chatManager;
        ChatSocketRepository store = chatManager.socket;
        Observable.create(new ProfileUpdateRequest(store, obj)).doOnNext(new ResultOkConsumer(store)).doOnNext(new PeerTicketConsumer(chatManager)).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ProfileSaveSubscriber(profilePresenter));
    }
}
