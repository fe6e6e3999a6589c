package ir.briravik.chat.data.model;

/**
 * Conversation summary. All fields are public and mutable.
 */
public final class Conversation {
    public String id;
    public String lastMessageId;
    public Message lastMessage;
    public Peer peer;
    public AdDetails metadata;
    public String ownerSeenTo;
    public String peerSeenTo;
    public boolean unread;
    public String status;
    public boolean blockedError = false;
    public boolean fromMe, hasUnloadedMessages;

    /**
     * The placeholder of a new conversation: fromMe true, active, nothing seen yet (the seen
     * markers are the time-based UUID of time zero). lastMessageId and lastMessage stay null, and
     * unread and hasUnloadedMessages stay false.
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
    public Conversation(String id, Peer peer, String lastMessageId, Message lastMessage, String ownerSeenTo,
                        String peerSeenTo, AdDetails metadata, boolean unread, boolean fromMe,
                        boolean hasUnloadedMessages, String status) {
        this.id = id;
        this.peer = peer;
        this.lastMessageId = lastMessageId;
        this.lastMessage = lastMessage;
        this.ownerSeenTo = ownerSeenTo;
        this.peerSeenTo = peerSeenTo;
        this.metadata = metadata;
        this.unread = unread;
        this.fromMe = fromMe;
        this.hasUnloadedMessages = hasUnloadedMessages;
        this.status = status;
    }
}
