/*
 * Observer that turns ConversationFlags into a popup menu. For each flags value with the view
 * still attached, it inflates the compose message menu anchored on the toolbar's action-menu item,
 * sets the block and unblock items from the flags, attaches a ConversationMenuListener for the
 * activity and shows the menu. Its subscription joins the presenter's disposables, and errors and
 * completion are ignored.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import af.briravik.R;

import ir.briravik.chat.data.model.ConversationFlags;
import ir.briravik.chat.presentation.view.activity.MessageActivity;
import ir.briravik.chat.presentation.view.activity.ConversationMenuListener;
import ir.briravik.widget.menu.ContextMenuHelper;
import ir.briravik.widget.toolbar.ActionItem;

public final class ConversationMenuSubscriber implements Observer<ConversationFlags> {
    final MessagePresenter presenter;

    public ConversationMenuSubscriber(MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        presenter.disposables.add(d);
    }

    @Override
    public final void onNext(ConversationFlags flags) {
        // When the view has been detached the flags are dropped and no menu appears.
        if (presenter.isViewAttached()) {
            MessageActivity activity = presenter.getView();
            ContextMenuHelper menuHelper = ContextMenuHelper.create(activity, activity.findViewById(ActionItem.ACTION_MENU.itemId));
            menuHelper.inflateMenu(R.menu.compose_message_menu);
            // Block is shown only when not blocked and unblock only when blocked, so exactly one is
            // visible. Either is enabled only when blockMenuEnabled.
            menuHelper.getMenu().findItem(R.id.block_user).setVisible(!flags.blocked).setEnabled(flags.blockMenuEnabled);
            menuHelper.getMenu().findItem(R.id.unblock_user).setVisible(flags.blocked).setEnabled(flags.blockMenuEnabled);

            menuHelper.setMenuItemClickListener(new ConversationMenuListener(activity));
            menuHelper.show();
        }
    }

    @Override
    public final void onError(Throwable t) {
    }

    @Override
    public final void onComplete() {
    }
}
