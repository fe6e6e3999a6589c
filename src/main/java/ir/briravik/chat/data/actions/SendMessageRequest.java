/*
 * Sends one text message over the joined channel with its conversation id, its text and the local
 * message id as reference, and emits one MessageResponse from the ok or error handler. The ok
 * reply is matched under OK_RESULT_SECOND rather than the literal "ok". An unusable channel or a
 * payload build failure ends the stream with an error.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;
import static ir.briravik.chat.ChatConstants.OK_RESULT_SECOND;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.c.MessageResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class SendMessageRequest implements ObservableOnSubscribe<MessageResponse> {
    final ChatSocketRepository repository;
    final Message message;

    SendMessageRequest(ChatSocketRepository repository, Message message) {
        this.repository = repository;
        this.message = message;
    }

    @Override
    public final void subscribe(ObservableEmitter<MessageResponse> e) throws Exception {
        // The channel counts as usable when it exists, the status is not DISCONNECT_ACTION and its
        // socket reports connected.
        if (repository.channel != null && !repository.channelStatus.equals(DISCONNECT_ACTION) && (repository.channel.getSocket() != null && repository.channel.getSocket().isConnected())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("conversation_id", message.getConversationId());
                jsonObject.put("text", message.getText());
                jsonObject.put("reference", message.getId());
                // push takes a Jackson JsonNode, so the org.json payload is serialized and read
                // back as a tree.
                JsonNode jsonNode = new ObjectMapper().readTree(jsonObject.toString());
                repository.channel.push("conversation:send.text", jsonNode)
                        .receive(OK_RESULT_SECOND, new SendMessageOkHandler(this, e))
                        .receive("error", new SendMessageErrorHandler(this, e));
            } catch (JSONException | IOException e1) {
                e.onError(e1);
            }
        } else {
            e.onError(new Exception("can't send to server"));
        }
    }
}
