/*
 * Shows the conversation-list settings popup from a PeerFlags value. Each emitted item builds a
 * new menu anchored on the toolbar menu action and sets the check and enabled states of the
 * notification, sound, vibrate and blocked-conversation items from the flags. Clicks go to
 * ChatSettingsMenuListener. The subscription is added to the presenter's disposables, and errors
 * and completion are ignored, so a failed flag read shows no menu.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observer;

import af.briravik.R;

import ir.briravik.chat.data.model.PeerFlags;
import ir.briravik.chat.presentation.view.activity.ConversationListActivity;
import ir.briravik.chat.presentation.view.activity.ChatSettingsMenuListener;
import ir.briravik.widget.menu.ContextMenuHelper;
import ir.briravik.widget.toolbar.ActionItem;

public final class ChatSettingsMenuSubscriber implements Observer {
    final ConversationListPresenter presenter;

    public ChatSettingsMenuSubscriber(ConversationListPresenter conversationListPresenter) {
        presenter = conversationListPresenter;
    }

    @Override
    public final void onNext(Object obj) {
        // The cast assumes the upstream emits PeerFlags; any other type throws ClassCastException
        // here.
        PeerFlags peerFlags = (PeerFlags) obj;
        // When the view is detached, the flags are dropped and no menu appears.
        if (presenter.isViewAttached()) {
            final ConversationListActivity conversationListActivity = (ConversationListActivity) presenter.getView();
            // The menu is anchored on the toolbar's menu action view, so that action must exist in
            // the toolbar.
            ContextMenuHelper create = ContextMenuHelper.create(conversationListActivity, conversationListActivity.findViewById(ActionItem.ACTION_MENU.itemId));
            create.inflateMenu(R.menu.conversation_list_menu);
            // The logout item is always visible.
            create.getMenu().findItem(R.id.logout).setVisible(true);
            create.getMenu().findItem(R.id.show_chat_notifications).setChecked(peerFlags.notificationsEnabled);
            create.getMenu().findItem(R.id.enable_chat_sound).setChecked(peerFlags.soundEnabled);
            // The sound and vibrate toggles can be changed only while notifications are enabled.
            create.getMenu().findItem(R.id.enable_chat_sound).setEnabled(peerFlags.notificationsEnabled);
            create.getMenu().findItem(R.id.enable_chat_vibrate).setChecked(peerFlags.vibrateEnabled);
            create.getMenu().findItem(R.id.enable_chat_vibrate).setEnabled(peerFlags.notificationsEnabled);
            create.getMenu().findItem(R.id.show_blocked_conversations).setChecked(peerFlags.showBlocked);
            // The click listener is given the activity, not the presenter.
            create.setMenuItemClickListener(new ChatSettingsMenuListener(conversationListActivity));
            create.show();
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
        // Adding the handle lets the presenter dispose this subscription along with its others.
        presenter.disposables.add(disposable);
    }
}
