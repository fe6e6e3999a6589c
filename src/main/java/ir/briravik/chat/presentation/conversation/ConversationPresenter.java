package ir.briravik.chat.presentation.conversation;

import a.b.g_2;

import android.util.Log;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.MarkMessageAsReadAction;
import ir.briravik.chat.data.actions.ObserveConnectionAction;
import ir.briravik.chat.data.actions.ObserveConversationAction;
import ir.briravik.chat.data.actions.ObserveMessagesAction;
import ir.briravik.chat.data.actions.ObserveStateAction;
import ir.briravik.chat.presentation.base.BasePresenter;
import ir.briravik.chat.presentation.view.fragment.ComposeMessageFragment;

/**
 * Presenter for a single conversation screen. It loads messages, follows bus events and shows the
 * block or deleted state.
 */
public final class ConversationPresenter extends BasePresenter<ComposeMessageFragment> {
    public final String conversationId;
    public long lastUpdate = 0;
    public final ChatManager repository;
    /**
     * These are the only bus event types that reach ConversationPresenter$1.
     */
    String[] eventTypes = new String[]{"message_changed", "block_state_changed"};
    /**
     * Set when refreshMessages is called while loading. Any number of such calls, for example
     * three, collapse into one follow-up refresh.
     */
    boolean refreshQueued = false;
    boolean loading = false;

    public ConversationPresenter(ChatManager chatManager, String str) {
        repository = chatManager;
        conversationId = str;
    }

    /**
     * Only one load runs at a time, and loading stays true until ConversationPresenter$4 completes
     * or fails.
     */
    public final void refreshMessages() {
        if (!loading) {
            this.loading = true;
            refreshQueued = false;
            ChatManager chatManager = this.repository;
            String str = this.conversationId;
            g_2.a(new MarkMessageAsReadAction(chatManager.store, str)).b(a.b.h.a_2.b()).a(a.b.a.b.a_2.a()).a(new ConversationPresenter$4(this));
            return;
        }
        refreshQueued = true;
    }

    public final void refreshConversationState() {
        repository.getConversation(conversationId).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).a(new ConversationPresenter$6(this));
    }

    @Override
    public final void pause() {
        super.pause();
        // If a load started before pause never completes, loading would stay true and every later
        // refreshMessages call would only queue. Clearing both flags prevents this.
        loading = false;
        refreshQueued = false;
    }

    @Override
    public final void resume() {
        ChatManager chatManager = repository;
        Log.e("subscribe to events", "CMP");
        // Events are filtered by type first and by conversation id second. Both filters must pass.
        chatManager.bus.events.a(new ConversationPresenter$3(this)).a(new ConversationPresenter$2(this)).a(new ConversationPresenter$1(this));
        ChatManager chatManager2 = repository;
        String str2 = conversationId;
        g_2.a(new ObserveConversationAction(chatManager2.store, str2)).b(new ObserveStateAction(chatManager2, str2)).a(new ObserveMessagesAction(chatManager2, str2)).b(a.b.h.a_2.c()).a(a.b.h.a_2.c()).a(new ObserveConnectionAction(chatManager2));
        // The update check reloads messages only when it reports true. refreshConversationState
        // runs unconditionally afterwards.
        repository.checkForUpdates(conversationId).b(a.b.h.a_2.b()).a(a.b.a.b.a_2.a()).a(new ConversationPresenter$5(this));
        refreshConversationState();
    }
}
