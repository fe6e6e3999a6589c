/*
 * Asks the server, over the joined channel, for the state of one conversation, and emits one
 * ConversationResponse from the ok or error handler. Subscribing while the channel is unusable, or
 * failing to build the payload, ends the stream with an error.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ir.briravik.chat.data.model.c.ConversationResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConversationInitRequest implements ObservableOnSubscribe<ConversationResponse> {
    final ChatSocketRepository repository;
    final String conversationId;

    public ConversationInitRequest(ChatSocketRepository repository, String conversationId) {
        this.repository = repository;
        this.conversationId = conversationId;
    }

    @Override
    public final void subscribe(ObservableEmitter<ConversationResponse> e) throws Exception {
        // Usable means the channel exists, the status is not DISCONNECT_ACTION and the channel's
        // socket reports connected.
        if (repository.channel != null && !repository.channelStatus.equals(DISCONNECT_ACTION) && (repository.channel.getSocket() != null && repository.channel.getSocket().isConnected())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("conversation_id", conversationId);
                // push takes a Jackson JsonNode, so the org.json payload is serialized and read
                // back as a tree.
                JsonNode jsonNode = new ObjectMapper().readTree(jsonObject.toString());
                repository.channel.push("conversation:init.state", jsonNode)
                        .receive("ok", new ConversationInitOkHandler(this, e))
                        .receive("error", new ConversationInitErrorHandler(this, e));
            } catch (JSONException | IOException e1) {
                e1.printStackTrace();
                e.onError(e1);
            }
        } else {
            e.onError(new Exception("can't send to server"));
        }
    }
}
