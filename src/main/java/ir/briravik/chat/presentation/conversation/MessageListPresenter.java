package ir.briravik.chat.presentation.conversation;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.presentation.base.BasePresenter;
import ir.briravik.chat.presentation.view.fragment.ConversationListFragment;

public final class MessageListPresenter extends BasePresenter<ConversationListFragment> {
    final ChatManager repository;
    String[] eventTypes = new String[]{"conversation_changed", "message_changed"};
    /**
     * The page is fixed at construction and selects the fetch in FetchPageFunction.
     */
    final int page;
    /**
     * loading is true while a load runs, and refreshQueued means another load was requested
     * during it.
     */
    boolean loading = false;
    boolean refreshQueued = false;

    public MessageListPresenter(int i, ChatManager chatManager) {
        repository = chatManager;
        page = i;
    }

    /**
     * Clearing both flags keeps an interrupted load from leaving loading stuck true, which
     * would turn every later loadPage call into a no-op.
     */
    @Override
    public final void pause() {
        super.pause();
        loading = false;
        refreshQueued = false;
    }

    @Override
    public final void destroy() {
        super.destroy();
    }

    @Override
    public final void resume() {
        repository.bus.events.filter(new MessageListEventFilter(this)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new MessageListEventSubscriber(this));
        loadPage(page);
    }

    /**
     * For example, two calls made during a load produce exactly one follow-up load when the first
     * load completes.
     */
    public final void loadPage(int i) {
        if (this.loading) {
            this.refreshQueued = true;
            return;
        }
        this.refreshQueued = false;
        this.loading = true;
        this.repository.getChats().flatMap(new FetchPageFunction(this)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ConversationPageSubscriber(this, i));
    }
}
