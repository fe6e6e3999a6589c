package ir.briravik.chat.presentation.conversation;

import a.b.d.g;

import ir.briravik.chat.data.bus.events.ChatEvent;

final class ConversationListPresenter$2 implements g {
    final ConversationListPresenter presenter;

    ConversationListPresenter$2(ConversationListPresenter conversationListPresenter) {
        presenter = conversationListPresenter;
    }

    @Override
    public final boolean a(Object obj) throws Exception {
        ChatEvent chatEvent = (ChatEvent) obj;
        // Passes only types listed in eventTypes. A null event type throws here.
        for (String str : presenter.eventTypes) {
            if (chatEvent.type.equals(str)) {
                return true;
            }
        }
        return false;
    }
}
