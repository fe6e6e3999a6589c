/*
 * Shared string constants for the chat layer: the platform identifier, status and result values,
 * Intent extra keys, log message prefixes, socket event names, connection actions and a connection
 * state. Other classes compare against or send these exact strings, so changing a value changes
 * what is matched or emitted.
 */
package ir.briravik.chat;

public final class ChatConstants {
    public static String PLATFORM = "android";

    public static String OK_STATUS = "ok";
    public static String ERROR_STATUS = "error";

    /**
     * OK_RESULT, OK_RESULT_ALT, OK_RESULT_SECOND and OK_RESULT_THIRD all hold the same "ok", so a
     * comparison gives the same answer whichever one is used.
     */
    public static String OK_RESULT = "ok";
    public static String OK_RESULT_ALT = "ok";
    public static String ERROR_RESULT = "error";
    public static String OK_RESULT_SECOND = "ok";
    public static String OK_RESULT_THIRD = "ok";

    /**
     * Intent extra keys share the "briravik.intent." prefix, which keeps them apart from keys
     * other components put in the same Intent.
     */
    public static String EXTRA_SHOW_CONVERSATION_ACTIVITY =
            "briravik.intent.EXTRA_SHOW_CONVERSATION_ACTIVITY";
    public static String EXTRA_CONVERSATION_ID = "briravik.intent.EXTRA_CONVERSATION_ID";
    public static String EXTRA_CONVERSATION_STATUS =
            "briravik.intent.EXTRA_CONVERSATION_STATUS";
    public static String EXTRA_REMOVE_NOTIFICATIONS =
            "briravik.intent.EXTRA_REMOVE_NOTIFICATIONS";

    /**
     * Each log prefix ends in a space so a detail can be concatenated straight after it, as in
     * LOG_SOCKET + message.
     */
    public static String LOG_BROADCAST_MANAGER = "BROADCAST_MANAGER ";
    public static String LOG_BROADCAST_RECEIVED = "BROADCAST_RECEIVED ";
    public static String LOG_BROADCAST_RECEIVED_ALT = "BROADCAST_RECEIVED ";
    public static String LOG_CHANNEL = "CHANNEL ";
    public static String LOG_CHANNEL_CONNECTED = "CHANNEL_CONNECTED ";
    public static String LOG_CHANNEL_CONNECTED_ALT = "CHANNEL_CONNECTED ";
    public static String LOG_NAME_SENT = "NAME_SENT ";
    public static String LOG_NAME_NOT_SENT = "NAME_NOT_SENT ";
    public static String LOG_CHANNEL_NOT_JOINED = "CHANNEL_NOT_JOINED ";
    public static String LOG_CHANNEL_DISCONNECTED = "CHANNEL_DISCONNECTED ";
    public static String LOG_SOCKET = "SOCKET ";
    public static String LOG_SOCKET_JOINED = "SOCKET_JOINED ";
    public static String LOG_SOCKET_NOT_JOINED = "SOCKET_NOT_JOINED ";
    public static String LOG_EVENT_RECEIVED = "EVENT_RECEIVED ";
    public static String LOG_MESSAGE_EVENT = "MESSAGE_EVENT ";
    public static String LOG_SEEN_EVENT = "SEEN_EVENT ";
    public static String LOG_TYPING_EVENT = "TYPING_EVENT ";
    public static String LOG_UPDATE_PROFILE_EVENT = "UPDATE_PROFILE_EVENT ";
    public static String LOG_CHAT_SERVICE = "CHAT_SERVICE ";
    public static String LOG_SERVICE_CONNECTED = "SERVICE_CONNECTED ";
    public static String LOG_SERVICE_DISCONNECTED = "SERVICE_DISCONNECTED ";
    public static String LOG_AUTHENTICATION = "AUTHENTICATION ";
    public static String LOG_LOGGED_OUT = "LOGGED OUT ";
    public static String LOG_NOT_LOGGED_OUT = "NOT LOGGED OUT ";
    public static String LOG_VERIFICATION = "VERIFICATION ";

    /**
     * Socket event names take the form scope:verb.object; "conversation:send.text" is scope
     * conversation, verb send, object text, and a receiver matches on the exact string.
     */
    public static String SEND_TEXT_EVENT = "conversation:send.text";
    public static String SEND_TYPING_EVENT = "conversation:send.typing";
    public static String SEND_SEEN_EVENT = "conversation:send.seen";
    public static String GET_MESSAGES_EVENT = "conversation:get.messages";
    public static String GET_STATE_EVENT = "init:get.state";
    public static String REVOKE_SESSION_EVENT = "user:revoke.session";
    public static String BLOCK_PEER_EVENT = "user:block.peer";
    public static String UNBLOCK_PEER_EVENT = "user:unblock.peer";
    public static String UPDATE_PROFILE_ACTION = "user:update.profile";

    public static String DISCONNECT_ACTION = "disconnect";
    public static String CONNECT_ACTION = "connect";

    public static String CONNECTING_STATE = "connecting";
}
