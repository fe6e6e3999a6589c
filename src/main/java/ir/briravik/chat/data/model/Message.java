/*
 * Mutable chat message with an id, a conversation id, sender and server flags, a long send time,
 * text, an int type and a blocked-error flag. Jackson reads it through the annotated constructor
 * and writes it through the getters, both under the same camelCase names (conversationId, fromMe,
 * sentAt and so on), so a Jackson round trip keeps all eight fields. MessageJson instead uses
 * snake_case keys and carries no blockedError.
 */
package ir.briravik.chat.data.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Message {

    private String id, conversationId;
    private boolean fromMe, fromServer;
    private long sentAt;
    private String text;
    private int type;
    /**
     * Defaults to false; only the Jackson constructor or setBlockedError changes it.
     */
    private boolean blockedError = false;

    /**
     * For messages built in code; blockedError keeps its false default.
     */
    public Message(String id, boolean fromMe, long sentAt, String text, boolean fromServer, String conversationId, int type) {
        this.id = id;
        this.fromMe = fromMe;
        this.sentAt = sentAt;
        this.text = text;
        this.fromServer = fromServer;
        this.conversationId = conversationId;
        this.type = type;
    }

    /**
     * Jackson uses this constructor to deserialize; under its default settings an absent property
     * gives null for strings and 0 or false for primitives.
     */
    @JsonCreator
    public Message(
            @JsonProperty("id") String id, @JsonProperty("fromMe") boolean fromMe,
            @JsonProperty("sentAt") long sentAt, @JsonProperty("text") String text,
            @JsonProperty("fromServer") boolean fromServer, @JsonProperty("conversationId") String conversationId,
            @JsonProperty("blockedError") boolean blockedError, @JsonProperty("type") int type) {
        this.id = id;
        this.fromMe = fromMe;
        this.sentAt = sentAt;
        this.text = text;
        this.fromServer = fromServer;
        this.conversationId = conversationId;
        this.blockedError = blockedError;
        this.type = type;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The get prefix on a boolean still makes Jackson write this property as blockedError, which
     * matches the creator's name.
     */
    public boolean getBlockedError() {
        return blockedError;
    }

    public void setBlockedError(boolean blockedError) {
        this.blockedError = blockedError;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getSentAt() {
        return sentAt;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
