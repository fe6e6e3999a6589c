/*
 * On each item, ignores the value and posts a message-changed event for the captured message's
 * conversation with the from-me flag fixed at true, then logs the update.
 */
package ir.briravik.chat.data.actions;

import android.util.Log;

import ir.briravik.chat.data.bus.events.ChatEvents;
import ir.briravik.chat.data.model.Message;

public final class MessageViewUpdateConsumer implements io.reactivex.functions.Consumer {
    final ChatManager manager;
    final Message message;

    public MessageViewUpdateConsumer(ChatManager chatManager, Message message) {
        this.manager = chatManager;
        this.message = message;
    }

    @Override
    public final void accept(Object obj) throws Exception {

        // Passing true marks the change as coming from the user's own message.
        manager.bus.post(ChatEvents.createMessageChanged(message.getConversationId(), true));
        Log.e("update view local in ", "CR");
    }
}
