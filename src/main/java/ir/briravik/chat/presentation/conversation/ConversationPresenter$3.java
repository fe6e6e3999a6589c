package ir.briravik.chat.presentation.conversation;

import a.b.d.g;

import android.util.Log;

import ir.briravik.chat.data.bus.events.ChatEvent;

final class ConversationPresenter$3 implements g {
    final ConversationPresenter presenter;

    ConversationPresenter$3(ConversationPresenter conversationPresenter) {
        presenter = conversationPresenter;
    }

    @Override
    public final boolean a(Object obj) throws Exception {
        ChatEvent chatEvent = (ChatEvent) obj;
        Log.e("event in CMP", "" + chatEvent.type);
        // Passes only types listed in presenter.eventTypes. A null event type throws here.
        for (String str : presenter.eventTypes) {
            if (chatEvent.type.equals(str)) {
                return true;
            }
        }
        return false;
    }
}
