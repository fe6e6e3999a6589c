package ir.briravik.chat.data.model;

/**
 * Four independent permission flags, all false by default.
 */
public final class PeerFlags {
    public boolean canSend;
    public boolean canReceive;
    public boolean canEdit;
    public boolean canDelete;
}
