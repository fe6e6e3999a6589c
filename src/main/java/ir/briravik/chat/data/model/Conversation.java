package ir.briravik.chat.data.model;

/**
 * Conversation summary. All fields are public and mutable.
 */
public final class Conversation {
    public String id;
    public String text;
    public Message lastMessage;
    public Peer peer;
    public AdDetails metadata;
    public String ownerSeenTo;
    public String peerSeenTo;
    public boolean unread;
    public String status;
    public boolean blockedError = false;
    public boolean fromMe, archived;

    /**
     * The placeholder of a new conversation: fromMe true, active, nothing seen yet (the seen
     * markers are the time-based UUID of time zero). Text and lastMessage stay null, and unread
     * and archived stay false.
     */
    public Conversation(String id, AdDetails metadata, Peer peer) {
        this.id = id;
        this.metadata = metadata;
        this.fromMe = true;
        this.peer = peer;
        this.ownerSeenTo = this.peerSeenTo = "00000000-0000-1000-8000-000000000000";
        this.status = "active";
    }

    /**
     * Full constructor used by ConversationMapper.fromJson. blockedError is not a parameter and
     * stays false.
     */
    public Conversation(String id, Peer peer, String text, Message lastMessage, String ownerSeenTo,
                        String peerSeenTo, AdDetails metadata, boolean unread, boolean fromMe,
                        boolean archived, String status) {
        this.id = id;
        this.peer = peer;
        this.text = text;
        this.lastMessage = lastMessage;
        this.ownerSeenTo = ownerSeenTo;
        this.peerSeenTo = peerSeenTo;
        this.metadata = metadata;
        this.unread = unread;
        this.fromMe = fromMe;
        this.archived = archived;
        this.status = status;
    }
}
