/*
 * Converts Message objects to and from org.json strings under snake_case keys: id, from_me,
 * sent_at, data (the text), from_server, conversation_id and type. The three readers differ in
 * which keys they require: fromJson needs all seven, while the other two skip from_server and set
 * it to true, and one of those also takes the conversation id from its caller. Each parse or build
 * failure is printed and turned into a null result.
 */
package ir.briravik.chat.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageJson {

    /**
     * All seven keys are required, including from_server. A missing or mistyped key, or no JSON
     * (a conversation with no last message), returns null, so callers must handle null.
     */
    public static Message fromJson(String json) {
        Message message = null;
        if (json == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            String id = jsonObject.getString("id");
            boolean fromMe = jsonObject.getBoolean("from_me");
            long sentAt = jsonObject.getLong("sent_at");
            String text = jsonObject.getString("data");
            boolean fromServer = jsonObject.getBoolean("from_server");
            String conversationId = jsonObject.getString("conversation_id");
            int type = jsonObject.getInt("type");

            message = new Message(id, fromMe, sentAt, text, fromServer, conversationId, type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Treats both null and the literal string "null" as no message; from_server is not read, so it
     * need not be present, and fromServer is always true.
     */
    public static Message fromJsonSafe(String json) {
        Message message = null;
        try {
            if (json != null && !json.equals("null")) {
                JSONObject jsonObject = new JSONObject(json);
                message = new Message(jsonObject.getString("id"),
                        jsonObject.getBoolean("from_me"), jsonObject.getLong("sent_at"),
                        jsonObject.getString("data"), true,
                        jsonObject.getString("conversation_id"),
                        jsonObject.getInt("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Works like fromJsonSafe, but the conversation id comes from the argument, so a
     * conversation_id key in the JSON is neither needed nor read.
     */
    public static Message fromJsonWithConversation(String json, String conversationId) {
        Message message = null;
        try {
            if (json != null && !json.equals("null")) {
                JSONObject jsonObject = new JSONObject(json);
                message = new Message(jsonObject.getString("id"),
                        jsonObject.getBoolean("from_me"), jsonObject.getLong("sent_at"),
                        jsonObject.getString("data"), true, conversationId, jsonObject.getInt("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Writes seven keys and leaves out blockedError. A null message throws on its first getter and
     * returns null. A null id, text or conversation id is dropped by org.json's put, so fromJson
     * on the result would return null.
     */
    public static String toJson(Message message) {
        String json = null;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", message.getId());
            jsonObject.put("from_me", message.isFromMe());
            jsonObject.put("sent_at", message.getSentAt());
            jsonObject.put("data", message.getText());
            jsonObject.put("from_server", message.isFromServer());
            jsonObject.put("conversation_id", message.getConversationId());
            jsonObject.put("type", message.getType());

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            return null;
        }
        return json;
    }
}
