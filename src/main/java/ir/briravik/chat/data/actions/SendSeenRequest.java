/*
 * Marks one message of a conversation as seen by pushing its conversation and message ids over the
 * joined channel; the ok or error handler emits one Credentials value and completes. An unusable
 * channel, a payload build failure or an IOException from the push ends the stream with an error.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ir.briravik.chat.data.model.c.Credentials;

final class SendSeenRequest implements ObservableOnSubscribe<Credentials> {
    final ChatSocketRepository repository;
    final String conversationId;
    final String messageId;

    SendSeenRequest(ChatSocketRepository repository, String conversationId, String messageId) {
        this.repository = repository;
        this.conversationId = conversationId;
        this.messageId = messageId;
    }

    @Override
    public final void subscribe(ObservableEmitter<Credentials> e) throws Exception {
        try {
            // The check sits inside the try, so an IOException thrown by push also reaches
            // onError.
            if (repository.channel != null && !repository.channelStatus.equals(DISCONNECT_ACTION) && (repository.channel.getSocket() != null && repository.channel.getSocket().isConnected())) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("conversation_id", conversationId);
                jsonObject.put("message_id", messageId);
                JsonNode jsonNode = new ObjectMapper().readTree(jsonObject.toString());
                repository.channel.push("conversation:send.seen", jsonNode)
                        .receive("ok", new SendSeenOkHandler(this, e))
                        .receive("error", new SendSeenErrorHandler(this, e));
            } else {
                e.onError(new Exception("can't send to server"));
            }
        } catch (IOException | JSONException e1) {
            e1.printStackTrace();
            e.onError(e1);
        }
    }
}
