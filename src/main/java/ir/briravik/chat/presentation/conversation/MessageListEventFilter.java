/*
 * Filters chat bus events for MessageListPresenter. An event passes only when its name matches one
 * of the presenter's eventTypes.
 */
package ir.briravik.chat.presentation.conversation;

import io.reactivex.functions.Predicate;

import ir.briravik.chat.data.bus.events.ChatEvent;

final class MessageListEventFilter implements Predicate {
    final MessageListPresenter presenter;

    MessageListEventFilter(MessageListPresenter messageListPresenter) {
        presenter = messageListPresenter;
    }

    @Override
    public final boolean test(Object obj) throws Exception {
        ChatEvent chatEvent = (ChatEvent) obj;
        // Passes only types listed in eventTypes. A null event type throws here.
        for (String str : presenter.eventTypes) {
            if (chatEvent.name.equals(str)) {
                return true;
            }
        }
        // An empty eventTypes array rejects every event.
        return false;
    }
}
