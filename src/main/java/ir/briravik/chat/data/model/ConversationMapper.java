package ir.briravik.chat.data.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

public final class ConversationMapper {

    /**
     * unread and hasUnloadedMessages come from the caller, not the JSON. If id, owner_seen_to, peer_seen_to,
     * metadata, title, thumbnail, from_me or status is absent, get returns null and the call
     * throws NullPointerException.
     */
    public static Conversation fromJson(JsonNode json, boolean unread, boolean hasUnloadedMessages) {
        Message lastMessage = null;
        if (json.has("last_message") && !json.asText("last_message").equals("null")) {
            lastMessage = MessageJson.fromJsonWithConversation(
                    json.get("last_message").toString(),
                    json.get("id").asText());
        }
        String id = json.get("id").asText();
        Peer peer = PeerJson.parsePeer(json.get("peer"));
        String lastMessageId = json.asText("null");
        String ownerSeenTo = json.get("owner_seen_to").asText();
        String peerSeenTo = json.get("peer_seen_to").asText();
        JsonNode metadata = json.get("metadata");
        String token = "";
        String desc = "";
        // "id" wins over "token". The token stays empty when neither key exists.
        if (metadata.has("id"))
            token = metadata.get("id").asText();
        else if (metadata.has("token"))
            token = metadata.get("token").asText();
        // "desc" wins over "description".
        if (metadata.has("desc"))
            desc = metadata.get("desc").asText();
        else if (metadata.has("description"))
            desc = metadata.get("description").asText();
        String title = metadata.get("title").asText();
        // A JSON null thumbnail becomes a null string, not the text "null".
        String thumbnail = metadata.get("thumbnail").asText(null);

        AdDetails adDetails = new AdDetails(token, title, thumbnail, desc);
        // Values that are not boolean fall back to false.
        boolean fromMe = json.get("from_me").asBoolean(false);
        String status = json.get("status").asText();
        return new Conversation(id, peer, lastMessageId, lastMessage, ownerSeenTo, peerSeenTo, adDetails, unread, fromMe, hasUnloadedMessages, status);
    }

    /**
     * Both ids must be time-based (version 1) UUIDs, or timestamp() throws
     * UnsupportedOperationException. The last_message object must also have both id and from_me.
     */
    public static boolean isUnread(JsonNode json) {
        UUID ownerSeenTo = UUID.fromString(json.get("owner_seen_to").asText());
        UUID lastMessageId = UUID.fromString(json.get("last_message").get("id").asText());
        boolean lastMessageFromMe = json.get("last_message").get("from_me").asBoolean();
        return isNewerThan(ownerSeenTo.timestamp(), lastMessageId.timestamp(), lastMessageFromMe);
    }

    /**
     * Own messages are never unread. Equal timestamps count as seen.
     */
    public static boolean isNewerThan(long seenTimestamp, long messageTimestamp, boolean lastMessageFromMe) {
        return !lastMessageFromMe && seenTimestamp < messageTimestamp;
    }
}
