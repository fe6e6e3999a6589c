package ir.briravik.chat.data.bus;

import a.b.g_2;

import ir.briravik.chat.data.bus.events.ChatEvent;

/**
 * Process-wide bus that is created lazily. Subscribers receive events through the events stream.
 */
public final class ChatEventBus {
    private static ChatEventBus instance;
    private a.b.i.a_2<ChatEvent> subject = a.b.i.a_2.b();

    public g_2<ChatEvent> events = this.subject.b(a.b.h.a_2.c());

    public static ChatEventBus getInstance() {
        if (instance == null)
            instance = new ChatEventBus();
        return instance;
    }

    ChatEventBus() {
    }

    /**
     * Synchronized, so posts from different threads reach the subject one at a time.
     */
    public final synchronized void post(ChatEvent event) {
        this.subject.a_(event);
    }
}
