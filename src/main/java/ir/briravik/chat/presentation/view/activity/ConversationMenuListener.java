/*
 * Routes a selection in the conversation menu to a block or unblock request for the presenter's
 * conversation. The work runs on the IO scheduler, and results are delivered on the main thread.
 * Block first reads the conversation item from the store, while unblock calls ChatManager
 * directly.
 */
package ir.briravik.chat.presentation.view.activity;

import af.briravik.R;

import android.view.MenuItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.briravik.chat.data.actions.BlockPeerFunction;
import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.presentation.conversation.MessagePresenter;
import ir.briravik.chat.presentation.conversation.BlockPeerSubscriber;
import ir.briravik.chat.presentation.conversation.UnblockPeerSubscriber;
import ir.briravik.widget.menu.MenuSelectListener;

/**
 * Handles the conversation menu that ConversationMenuSubscriber shows: block or unblock the peer. The
 * server then reports the change, and the screen follows the block_state_changed event.
 */
public final class ConversationMenuListener implements MenuSelectListener {
    final MessageActivity activity;

    public ConversationMenuListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        MessagePresenter presenter = activity.presenter;
        ChatManager chatManager = presenter.chatManager;
        int id = item.getItemId();
        if (id == R.id.block_user) {
            // Each item the store emits for this conversation id is passed to BlockPeerFunction.
            // The stream that function returns is flattened into BlockPeerSubscriber.
            chatManager.store.observeConversationItem(presenter.conversationId)
                    .flatMap(new BlockPeerFunction(chatManager))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BlockPeerSubscriber(presenter));
        } else if (id == R.id.unblock_user) {
            chatManager.unblockConversation(presenter.conversationId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UnblockPeerSubscriber(presenter));
        } else {
            // Other item ids return false, telling the caller this listener did not handle them.
            return false;
        }
        // True marks block and unblock as handled at once, before their requests finish.
        return true;
    }
}
