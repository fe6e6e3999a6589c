/*
 * Filters bus events for a conversation screen by comparing each event's name to the presenter's
 * eventTypes list, which is read on every test.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.functions.Predicate;

import android.util.Log;

import ir.briravik.chat.data.bus.events.ChatEvent;

final class ConversationEventTypeFilter implements Predicate {
    final ConversationPresenter presenter;

    ConversationEventTypeFilter(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final boolean test(Object obj) throws Exception {
        ChatEvent chatEvent = (ChatEvent) obj;
        // Every event is logged with its name before filtering, including the ones that are
        // rejected.
        Log.e("event in CMP", "" + chatEvent.name);
        // Passes only types listed in presenter.eventTypes. A null event type throws here.
        for (String str : presenter.eventTypes) {
            if (chatEvent.name.equals(str)) {
                return true;
            }
        }
        // An empty eventTypes rejects every event.
        return false;
    }
}
