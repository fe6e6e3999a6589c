/*
 * On each item, ignores the value, updates the boundary in the store for the captured conversation
 * and other id, then posts a notification-changed event for that conversation.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.bus.events.ChatEvents;

public final class BoundaryUpdateConsumer implements io.reactivex.functions.Consumer {
    final boolean flag;
    final ChatManager manager;
    final String conversationId;
    final String otherId;

    public BoundaryUpdateConsumer(ChatManager chatManager, String str, String str2) {
        this.manager = chatManager;
        this.conversationId = str;
        this.otherId = str2;
        // Fixed at true, so every call passes true to updateBoundary.
        this.flag = true;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // The store write comes before the post, so listeners that re-read the store see the new
        // boundary.
        manager.store.updateBoundary(conversationId, otherId, flag);
        manager.bus.post(ChatEvents.createNotificationChanged(conversationId));
    }
}
