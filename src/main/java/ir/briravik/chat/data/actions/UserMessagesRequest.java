/*
 * Requests the user's messages starting at fromId, in ascending order, over the joined channel,
 * and emits one MessagesSyncResponse from the ok or error handler. Replies are matched under
 * OK_RESULT_ALT and ERROR_RESULT. An unusable channel or a payload build failure ends the stream
 * with an error.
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

import ir.briravik.chat.data.model.c.MessagesSyncResponse;

final class UserMessagesRequest implements ObservableOnSubscribe<MessagesSyncResponse> {
    final ChatSocketRepository repository;
    final String fromId;

    UserMessagesRequest(ChatSocketRepository repository, String fromId) {
        this.repository = repository;
        this.fromId = fromId;
    }

    @Override
    public final void subscribe(ObservableEmitter<MessagesSyncResponse> e) throws Exception {
        if (repository.channel != null && !repository.channelStatus.equals(DISCONNECT_ACTION) && (repository.channel.getSocket() != null && repository.channel.getSocket().isConnected())) {
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json's put removes the key when the value is null, so a null fromId sends a
                // payload with only order.
                jsonObject.put("from_id", fromId);
                jsonObject.put("order", "asc");
                ObjectMapper mapper = new ObjectMapper();
                Log.e("sending payload remote", jsonObject.toString());
                JsonNode jsonNode = mapper.readTree(jsonObject.toString());
                repository.channel.push("user:get.messages", jsonNode)
                        .receive(OK_RESULT_ALT, new UserMessagesOkHandler(this, e))
                        .receive(ERROR_RESULT, new UserMessagesErrorHandler(this, e));
            } catch (JSONException | IOException e1) {
                e.onError(e1);
            }
        } else {
            e.onError(new Exception("can't send to server"));
        }
    }
}
