/*
 * Pushes a session revocation over the joined channel and emits one AckResponse from the ok or
 * error handler. An unusable channel or a payload build failure ends the stream with an error. The
 * ok handler also logs the repository out.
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

import ir.briravik.chat.data.model.c.AckResponse;

public final class RevokeSessionRequest implements ObservableOnSubscribe<AckResponse> {
    final ChatSocketRepository repository;
    final String sessionId;

    public RevokeSessionRequest(ChatSocketRepository repository, String sessionId) {
        this.repository = repository;
        this.sessionId = sessionId;
    }

    @Override
    public final void subscribe(ObservableEmitter<AckResponse> e) throws Exception {
        if (repository.channel != null && !repository.channelStatus.equals(DISCONNECT_ACTION) && (repository.channel.getSocket() != null && repository.channel.getSocket().isConnected())) {
            JSONObject jsonObject = null;
            JsonNode jsonNode = null;
            try {
                // An empty sessionId leaves jsonNode null, so the push goes out with no id field.
                // A non-empty sessionId sends {"id": sessionId}.
                if (!sessionId.equals("")) {
                    jsonObject = new JSONObject();
                    jsonObject.put("id", sessionId);
                    jsonNode = new ObjectMapper().readTree(jsonObject.toString());
                }
                repository.channel
                        .push("user:revoke.session", jsonNode)
                        .receive("ok", new RevokeOkHandler(this, e))
                        .receive("error", new RevokeErrorHandler(this, e));
            } catch (JSONException | IOException e1) {
                e.onError(e1);
            }
        } else {
            e.onError(new Exception("can't send to server"));
        }
    }
}
