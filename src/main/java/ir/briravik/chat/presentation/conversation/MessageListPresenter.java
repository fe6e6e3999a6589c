package ir.briravik.chat.presentation.conversation;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.presentation.base.BasePresenter;
import ir.briravik.chat.presentation.view.fragment.ConversationListFragment;

public final class MessageListPresenter extends BasePresenter<ConversationListFragment> {
    final ChatManager repository;
    String[] eventTypes = new String[]{"conversation_changed", "message_changed"};
    /**
     * The page is fixed at construction and selects the fetch in MessageListPresenter$3.
     */
    final int page;
    /**
     * Here refreshQueued is true while a load runs, and loading means another load was requested
     * during it.
     */
    boolean refreshQueued = false;
    boolean loading = false;

    public MessageListPresenter(int i, ChatManager chatManager) {
        repository = chatManager;
        page = i;
    }

    /**
     * Clearing both flags keeps an interrupted load from leaving refreshQueued stuck true, which
     * would turn every later loadPage call into a no-op.
     */
    @Override
    public final void pause() {
        super.pause();
        refreshQueued = false;
        loading = false;
    }

    @Override
    public final void destroy() {
        super.destroy();
    }

    @Override
    public final void resume() {
        ChatManager chatManager = repository;
        chatManager.bus.events.a(new MessageListPresenter$2(this)).a(a.b.a.b.a_2.a()).a(new MessageListPresenter$1(this));
        loadPage(page);
    }

    /**
     * For example, two calls made during a load produce exactly one follow-up load when the first
     * load completes.
     */
    public final void loadPage(int i) {
        if (this.refreshQueued) {
            this.loading = true;
            return;
        }
        this.loading = false;
        this.refreshQueued = true;
        this.repository.getPeerFlags().a(new MessageListPresenter$3(this)).b(a.b.h.a_2.b()).a(a.b.a.b.a_2.a()).a(new MessageListPresenter$4(this, i));
    }
}
