package ir.briravik.chat.data.model;

/**
 * Three independent flags, all false by default.
 */
public final class ConversationFlags {
    public boolean archived;
    public boolean muted;
    public boolean pinned;
}
