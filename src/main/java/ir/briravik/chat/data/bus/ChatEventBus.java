/*
 * Process-wide event hub: post pushes each event into a PublishSubject exposed as events, so
 * subscribers receive only events posted after they subscribe. post is synchronized, which keeps
 * emissions from different threads serialized.
 */
package ir.briravik.chat.data.bus;

import io.reactivex.Observable;

import ir.briravik.chat.data.bus.events.ChatEvent;

public final class ChatEventBus {
    private static ChatEventBus instance;
    private io.reactivex.subjects.PublishSubject<ChatEvent> subject = io.reactivex.subjects.PublishSubject.create();

    public Observable<ChatEvent> events = this.subject;

    public static ChatEventBus getInstance() {
        if (instance == null)
            instance = new ChatEventBus();
        return instance;
    }

    ChatEventBus() {
    }

    public final synchronized void post(ChatEvent event) {
        this.subject.onNext(event);
    }
}
