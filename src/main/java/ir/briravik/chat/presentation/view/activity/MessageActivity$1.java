package ir.briravik.chat.presentation.view.activity;

import af.briravik.R;

import android.view.MenuItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.briravik.chat.data.actions.BlockPeerFunction;
import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.presentation.conversation.MessagePresenter;
import ir.briravik.chat.presentation.conversation.MessagePresenter$8;
import ir.briravik.chat.presentation.conversation.MessagePresenter$9;
import ir.briravik.widget.menu.MenuSelectListener;

/**
 * Handles the conversation menu that MessagePresenter$11 shows: block or unblock the peer. The
 * server then reports the change, and the screen follows the block_state_changed event.
 */
public final class MessageActivity$1 implements MenuSelectListener {
    final MessageActivity activity;

    public MessageActivity$1(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        MessagePresenter presenter = activity.presenter;
        ChatManager chatManager = presenter.chatManager;
        int id = item.getItemId();
        if (id == R.id.block_user) {
            chatManager.store.observeConversationItem(presenter.conversationId)
                    .flatMap(new BlockPeerFunction(chatManager))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MessagePresenter$8(presenter));
        } else if (id == R.id.unblock_user) {
            chatManager.unblockConversation(presenter.conversationId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MessagePresenter$9(presenter));
        } else {
            return false;
        }
        return true;
    }
}
