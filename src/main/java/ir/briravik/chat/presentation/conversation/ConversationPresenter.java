/*
 * Drives the compose screen for a single conversation id. resume subscribes to bus events of the
 * types in eventTypes for that id and starts a background chain through ObserveConversationAction,
 * SaveMessageConsumer and BlockedStateFunction. It then checks that the conversation exists and
 * loads its state. refreshMessages runs MarkMessageAsReadAction on the io scheduler, and the
 * loading and refreshQueued flags keep it to one load at a time.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.Observable;

import android.util.Log;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.MarkMessageAsReadAction;
import ir.briravik.chat.data.actions.NoopObserver;
import ir.briravik.chat.data.actions.ObserveConversationAction;
import ir.briravik.chat.data.actions.BlockedStateFunction;
import ir.briravik.chat.data.actions.SaveMessageConsumer;
import ir.briravik.chat.presentation.base.BasePresenter;
import ir.briravik.chat.presentation.view.fragment.ComposeMessageFragment;

public final class ConversationPresenter extends BasePresenter<ComposeMessageFragment> {
    public final String conversationId;
    public long lastUpdate = 0;
    public final ChatManager repository;
    /**
     * These are the only bus event types that reach ConversationEventSubscriber.
     */
    String[] eventTypes = new String[]{"message_changed", "block_state_changed", "conversation_changed"};
    /**
     * Set when refreshMessages is called during a load. It is cleared when a new load starts or on
     * pause.
     */
    boolean refreshQueued = false;
    boolean loading = false;

    public ConversationPresenter(ChatManager chatManager, String str) {
        repository = chatManager;
        conversationId = str;
    }

    /**
     * Only one load runs at a time, and loading stays true until ConversationMessagesSubscriber completes
     * or fails.
     */
    public final void refreshMessages() {
        if (!loading) {
            this.loading = true;
            refreshQueued = false;
            Observable.create(new MarkMessageAsReadAction(this.repository.store, this.conversationId)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ConversationMessagesSubscriber(this));
            return;
        }
        // A call made during a load only records that another load was requested.
        refreshQueued = true;
    }

    public final void refreshConversationState() {
        // Each call loads on a new thread. ConversationStateSubscriber receives the state on the
        // main thread.
        repository.loadConversation(conversationId).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ConversationStateSubscriber(this));
    }

    @Override
    public final void pause() {
        super.pause();
        // Resetting both flags keeps a load cut off by super.pause from leaving loading true.
        // Otherwise every later refreshMessages would only queue.
        loading = false;
        refreshQueued = false;
    }

    @Override
    public final void resume() {
        Log.e("subscribe to events", "CMP");
        // Two filters apply in order, first the event type and then the conversation id. Unlike
        // the other chains, this one does not switch to the main thread.
        repository.bus.events.filter(new ConversationEventTypeFilter(this)).filter(new ConversationIdFilter(this)).subscribe(new ConversationEventSubscriber(this));
        ChatManager chatManager2 = repository;
        String str2 = conversationId;
        // Runs on new threads and ends in NoopObserver, so nothing from this chain reaches the
        // view directly.
        Observable.fromCallable(new ObserveConversationAction(chatManager2.store, str2)).doOnNext(new SaveMessageConsumer(chatManager2, str2)).flatMap(new BlockedStateFunction(chatManager2, str2)).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new NoopObserver(chatManager2));
        // The existence check runs on the io scheduler, and MessagesRefreshSubscriber receives the
        // result on the main thread.
        repository.hasConversation(conversationId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new MessagesRefreshSubscriber(this));
        refreshConversationState();
    }
}
