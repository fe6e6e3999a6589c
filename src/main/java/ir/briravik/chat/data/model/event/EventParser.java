/*
 * Turns a Jackson JSON node into a typed event by re-parsing its text with org.json and switching
 * on the integer event_type field. Codes 1, 10, 11, 12, 13 and 14 each build their own subclass
 * from named fields and pass the code on as the event type. Any other code yields a plain Event of
 * type -1. A missing or mistyped field, or a null node, prints the stack trace and returns null,
 * so callers must handle both null and -1.
 */
package ir.briravik.chat.data.model.event;

import com.fasterxml.jackson.databind.JsonNode;

import ir.briravik.chat.data.model.ConversationMapper;
import ir.briravik.chat.data.model.MessageJson;
import ir.briravik.chat.data.model.Peer;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventParser {

    public static Event parse(JsonNode json) {
        try {
            // The Jackson tree is re-serialized so that the org.json getters can be used; those
            // getters throw JSONException when a key is absent or has the wrong type.
            final JSONObject object = new JSONObject(json.toString());
            final int type = object.getInt("event_type");
            switch (type) {
                case 1:
                    // Only reference is read with optString, so its absence does not abort
                    // parsing, while a missing message or conversation_id does.
                    return new MessageEvent(object.getJSONObject("message").optString("reference"), object.getString("conversation_id"), MessageJson.fromJsonWithConversation(object.getJSONObject("message").toString(), object.getString("conversation_id")), type);
                case 10:
                    return new MessageReadEvent(object.getString("conversation_id"), object.getString("message_id"), object.getBoolean("from_me"), type);
                case 11:
                    return new TypingEvent(object.getString("conversation_id"), object.getBoolean("typing"), type);
                case 12:
                    return new ProfileEvent(new Peer(object.getJSONObject("profile")), type);
                case 13:
                    final String peerId = object.getString("peer_id");
                    final String change = object.getString("change");
                    return new PeerChangeEvent(peerId, change, type);
                case 14:
                    // Case 14 hands the original Jackson node, not the org.json copy, to
                    // ConversationMapper.
                    return new MessageChangeEvent(object.getString("id"), ConversationMapper.fromJson(json, ConversationMapper.isUnread(json), false), type, object.getString("change"));
                default:
                    // Unknown codes are not kept: -1 replaces the received value.
                    return new Event(-1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
