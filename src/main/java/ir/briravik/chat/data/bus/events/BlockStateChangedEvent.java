/*
 * Bus event "block_state_changed", keeping the affected peer's id in a private field.
 */
package ir.briravik.chat.data.bus.events;

public final class BlockStateChangedEvent extends ChatEvent {
    private final String blockedPeerId;

    BlockStateChangedEvent(String blockedPeerId) {
        super("block_state_changed");
        this.blockedPeerId = blockedPeerId;
    }
}
