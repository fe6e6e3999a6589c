/*
 * Presenter for ConversationListActivity. On each resume it listens to the chat manager's event
 * bus and asks the manager to refresh.
 */
package ir.briravik.chat.presentation.conversation;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.presentation.base.BasePresenter;
import ir.briravik.chat.presentation.view.activity.ConversationListActivity;

public final class ConversationListPresenter extends BasePresenter<ConversationListActivity> {
    public final ChatManager repository;
    String[] eventTypes = new String[]{"no_name", "disable_chat", "channel_connected", "channel_connecting", "channel_disconnected", "logout", "limit_reached"};

    public ConversationListPresenter(ChatManager chatManager) {
        repository = chatManager;
    }

    @Override
    public final void resume() {
        // The filter and the subscriber both receive this presenter. Events are delivered on the
        // Android main thread.
        repository.bus.events.filter(new ConversationListEventFilter(this)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ConversationListEventSubscriber(this));
        // The refresh is requested after the bus subscription has been set up.
        this.repository.refresh();
    }
}
