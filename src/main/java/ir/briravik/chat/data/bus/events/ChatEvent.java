/*
 * Base of all bus events: holds a name string, which toString returns.
 */
package ir.briravik.chat.data.bus.events;

public abstract class ChatEvent {
    public String name;

    ChatEvent(String eventName) {
        this.name = eventName;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
