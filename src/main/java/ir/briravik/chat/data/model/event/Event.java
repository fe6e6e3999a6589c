/*
 * Base event type: an integer code set at construction and read through getType.
 */
package ir.briravik.chat.data.model.event;

public class Event {

    protected int type;

    Event(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }
}
