package ir.briravik.chat.data.model;

/**
 * Three independent flags, all false by default: whether the peer is blocked and whether the
 * block and unblock menu items are enabled.
 */
public final class ConversationFlags {
    public boolean archived;
    public boolean blocked;
    public boolean blockMenuEnabled;
}
