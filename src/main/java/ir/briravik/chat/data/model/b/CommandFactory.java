/*
 * Builds Commands with JSON payloads, each through the constructor that leaves the timestamp at 0.
 * Type 0 carries a whole message, type 1 a seen marker, type 2 a segment range of a conversation,
 * and type 4 a peer id.
 */
package ir.briravik.chat.data.model.b;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import ir.briravik.chat.data.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommandFactory {

    /**
     * Serializes with Jackson through Message's getters, so keys are camelCase and include
     * blockedError, unlike MessageJson's format; a serialization failure returns null instead of a
     * Command.
     */
    public static Command messageCommand(Message message) {
        Command command = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            String json = mapper.writeValueAsString(message);
            command = new Command(0, json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return command;
    }

    /**
     * A JSONException is printed, and the command is still built from the keys added so far; a
     * null conversationId or messageId is dropped by put.
     */
    public static Command seenCommand(String conversationId, String messageId,
                                      boolean fromMe) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("conversationId", conversationId);
            jsonObject.put("messageId", messageId);
            jsonObject.put("fromMe", fromMe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(1, jsonObject.toString());
    }

    /**
     * The conversation id goes under the key id, not conversationId.
     */
    public static Command rangeCommand(String conversationId, String startSegment,
                                       String endSegment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", conversationId);
            jsonObject.put("startSegment", startSegment);
            jsonObject.put("endSegment", endSegment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(2, jsonObject.toString());
    }

    public static Command peerCommand(String peerId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_id", peerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Command(4, jsonObject.toString());
    }

}
