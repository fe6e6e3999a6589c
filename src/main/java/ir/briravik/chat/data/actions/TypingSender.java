/*
 * Pushes a typing notice for one conversation over the joined channel, and both reply handlers
 * just complete the stream. When the channel is not usable, the method returns without calling the
 * emitter. A payload build failure is printed rather than passed to the emitter.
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

final class TypingSender implements ObservableOnSubscribe<Object> {
    final ChatSocketRepository repository;
    final String conversationId;

    TypingSender(ChatSocketRepository repository, String conversationId) {
        this.repository = repository;
        this.conversationId = conversationId;
    }

    @Override
    public final void subscribe(ObservableEmitter<Object> e) throws Exception {
        if (repository.channel != null && !repository.channelStatus.equals(DISCONNECT_ACTION) && (repository.channel.getSocket() != null && repository.channel.getSocket().isConnected())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("conversation_id", conversationId);
                // typing is fixed to true; this class sends no stopped-typing notice.
                jsonObject.put("typing", true);
                JsonNode jsonNode = new ObjectMapper().readTree(jsonObject.toString());
                repository.channel
                        .push("conversation:send.typing", jsonNode)
                        .receive("ok", new TypingOkHandler(this, e))
                        .receive("error", new TypingErrorHandler(this, e));
            } catch (JSONException | IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
