/*
 * Requests one conversation's messages over the joined channel, in descending order, optionally
 * bounded by from and to ids, and emits one MessagesResponse from the ok or error handler. Replies
 * are matched under OK_RESULT_ALT and ERROR_RESULT rather than literal strings. An unusable
 * channel or a payload build failure ends the stream with an error.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;
import static ir.briravik.chat.ChatConstants.ERROR_RESULT;
import static ir.briravik.chat.ChatConstants.OK_RESULT_ALT;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ir.briravik.chat.data.model.c.MessagesResponse;

final class ConversationMessagesRequest implements ObservableOnSubscribe<MessagesResponse> {
    final ChatSocketRepository repository;
    final String fromId;
    final String toId;
    final String conversationId;

    ConversationMessagesRequest(ChatSocketRepository repository, String conversationId, String fromId, String toId) {
        this.repository = repository;
        this.conversationId = conversationId;
        this.fromId = fromId;
        this.toId = toId;
    }

    @Override
    public final void subscribe(final ObservableEmitter<MessagesResponse> e) throws Exception {

        if (repository.channel != null && !repository.channelStatus.equals(DISCONNECT_ACTION) && (repository.channel.getSocket() != null && repository.channel.getSocket().isConnected())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("conversation_id", conversationId);
                // from_id is sent whenever fromId is non-null, while to_id also needs to be
                // non-empty. For example, toId "" sends no to_id, but fromId "" sends from_id as
                // an empty string.
                if (fromId != null) {
                    jsonObject.put("from_id", fromId);
                }
                if (toId != null && !toId.equals("")) {
                    jsonObject.put("to_id", toId);
                }
                jsonObject.put("order", "desc");
                ObjectMapper mapper = new ObjectMapper();
                Log.e("sending payload remote", jsonObject.toString());
                JsonNode jsonNode = mapper.readTree(jsonObject.toString());
                // push takes a Jackson JsonNode, so the org.json payload is serialized and read
                // back as a tree.
                repository.channel.push("conversation:get.messages", jsonNode)
                        .receive(OK_RESULT_ALT, new ConversationMessagesOkHandler(this, e))
                        .receive(ERROR_RESULT, new ConversationMessagesErrorHandler(this, e));
            } catch (JSONException | IOException e1) {
                e.onError(e1);
            }
        } else {
            e.onError(new Exception("can't send to server"));
        }
    }
}
