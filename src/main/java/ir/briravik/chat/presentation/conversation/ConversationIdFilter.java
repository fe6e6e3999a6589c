/*
 * Predicate that passes every event that is not a ConversationEvent. A ConversationEvent passes
 * only when its peerId equals the presenter's conversationId or ChatEvents.WILDCARD.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.functions.Predicate;

import android.util.Log;

import ir.briravik.chat.data.bus.events.ChatEvent;
import ir.briravik.chat.data.bus.events.ChatEvents;
import ir.briravik.chat.data.bus.events.ConversationEvent;

final class ConversationIdFilter implements Predicate {
    final ConversationPresenter presenter;

    ConversationIdFilter(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final boolean test(Object obj) throws Exception {
        ChatEvent chatEvent = (ChatEvent) obj;
        Log.e("id", "conversation id");
        if (!(chatEvent instanceof ConversationEvent)) {
            return true;
        }
        // equals is called on peerId, so a ConversationEvent with a null peerId throws instead of
        // being filtered out.
        return ((ConversationEvent) chatEvent).peerId.equals(presenter.conversationId) || ((ConversationEvent) chatEvent).peerId.equals(ChatEvents.WILDCARD);
    }
}
