/*
 * Handles a pick in the chooser that ConversationListFragment opens on a long press of a
 * conversation. That chooser lists view conversation at position 0 and view post at position 1.
 * The listener holds the pressed conversation and the dialog so it can act on the conversation and
 * then dismiss the dialog.
 */
package ir.briravik.chat.presentation.view.fragment;

import af.briravik.R;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.presentation.conversation.MessageListPresenter;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.dialog.ChooserDialog;

final class ConversationItemClickListener implements AdapterView.OnItemClickListener {
    final Conversation conversation;
    final ChooserDialog dialog;
    final ConversationListFragment fragment;

    ConversationItemClickListener(ConversationListFragment conversationListFragment, Conversation conversation2, ChooserDialog chooserDialog) {
        this.fragment = conversationListFragment;
        this.conversation = conversation2;
        this.dialog = chooserDialog;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        switch (i) {
            case 0:
                // Opens MessageActivity for the conversation, the same as a plain tap.
                this.fragment.openMessageActivity(this.conversation.id);
                this.dialog.dialog.dismiss();
                return;
            case 1:
                MessageListPresenter listPresenter = this.fragment.presenter;
                Conversation selected = this.conversation;
                // The post intent, built from the conversation's metadata token, is started only
                // while the presenter still has its view. The dialog is dismissed either way.
                if (listPresenter.isViewAttached()) {
                    listPresenter.getView().startActivity(DeepLinkIntents.postIntent(selected.metadata.token, null, null, "chat"));
                }
                this.dialog.dialog.dismiss();
                return;
            case 3:
                ((ClipboardManager) this.fragment.getActivity().getSystemService("clipboard")).setText(this.conversation.id);
                Toast.makeText(this.fragment.getActivity(), R.string.chat_id_copied, Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
