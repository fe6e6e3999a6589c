/*
 * A command made of a numeric type, a string payload and a long timestamp.
 */
package ir.briravik.chat.data.model.b;

public final class Command {
    public long timestamp;
    public int type;
    public String payload;

    /**
     * Leaves timestamp at 0.
     */
    public Command(int type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    public Command(long timestamp, int type, String payload) {
        this.timestamp = timestamp;
        this.type = type;
        this.payload = payload;
    }
}
