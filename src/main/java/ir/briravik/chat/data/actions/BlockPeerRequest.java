/*
 * Sends a block request for one peer over the joined user channel when subscribed, and routes the
 * server's ok and error replies to the two block handlers, which each emit a SimpleResponse.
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

import ir.briravik.chat.data.model.c.SimpleResponse;

final class BlockPeerRequest implements ObservableOnSubscribe<SimpleResponse> {
    final ChatSocketRepository repository;
    final String peerId;

    BlockPeerRequest(ChatSocketRepository repository, String peerId) {
        this.repository = repository;
        this.peerId = peerId;
    }

    @Override
    public final void subscribe(ObservableEmitter<SimpleResponse> e) throws Exception {
        // The channel counts as usable when it exists, the repository status is not
        // DISCONNECT_ACTION and its socket reports connected; otherwise the subscriber gets an
        // error and nothing is pushed.
        if (repository.channel != null && !repository.channelStatus.equals(DISCONNECT_ACTION) && (repository.channel.getSocket() != null && repository.channel.getSocket().isConnected())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("peer_id", peerId);
                // push takes a Jackson JsonNode, so the org.json object is serialized and read
                // back as a tree.
                JsonNode jsonNode = new ObjectMapper().readTree(jsonObject.toString());
                repository.channel.push("user:block.peer", jsonNode)
                        .receive("ok", new BlockPeerOkHandler(this, e))
                        .receive("error", new BlockPeerErrorHandler(this, e));
            } catch (JSONException | IOException e1) {
                e1.printStackTrace();
            }
        } else {
            e.onError(new Exception("can't send to server"));
        }
    }
}
