/*
 * Factory for every bus event type; the event constructors are package-private, so code outside
 * this package must create events here. Each call returns a new instance carrying its own fixed
 * name, with the peer id and flags passed straight through. Profile-changed, logout, limit-reached
 * and typing events come back typed as ChatEvent, so callers see only the name unless they cast.
 */
package ir.briravik.chat.data.bus.events;

public final class ChatEvents {
    public static String WILDCARD = "*";

    public static ChannelConnectedEvent createChannelConnected() {
        return new ChannelConnectedEvent();
    }

    public static ChannelDisconnectedEvent createChannelDisconnected() {
        return new ChannelDisconnectedEvent();
    }

    public static ChannelConnectingEvent createChannelConnecting() {
        return new ChannelConnectingEvent();
    }

    public static DisableChatEvent createDisableChat() {
        return new DisableChatEvent();
    }

    public static NewNameEvent createNewName() {
        return new NewNameEvent();
    }

    public static NoNameEvent createNoName() {
        return new NoNameEvent();
    }

    public static ChatEvent createProfileChanged() {
        return new ProfileChangedEvent();
    }

    public static ChatEvent createLogout() {
        return new LogoutEvent();
    }

    public static LoginEvent createLogin() {
        return new LoginEvent();
    }

    public static ChatEvent createLimitReached() {
        return new LimitReachedEvent();
    }

    public static ConversationChangedEvent createConversationChanged(String peerId) {
        return new ConversationChangedEvent(peerId);
    }

    public static MessageChangedEvent createMessageChanged(String peerId, boolean isNewMessage) {
        return new MessageChangedEvent(peerId, isNewMessage);
    }

    public static NotificationChangedEvent createNotificationChanged(String peerId) {
        return new NotificationChangedEvent(peerId);
    }

    /**
     * To read isTyping a caller must cast the result to ConversationTypingEvent, since the
     * declared return type hides that field.
     */
    public static ChatEvent createConversationTyping(String peerId, boolean isTyping) {
        return new ConversationTypingEvent(peerId, isTyping);
    }

    public static BlockStateChangedEvent createBlockStateChanged(String peerId) {
        return new BlockStateChangedEvent(peerId);
    }
}
