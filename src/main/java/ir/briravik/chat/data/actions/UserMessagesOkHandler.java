/*
 * Parses each entry of the reply's messages array with MessageJson.fromJsonSafe. It emits the list
 * in the server's order inside one "ok" MessagesSyncResponse, then completes.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import com.fasterxml.jackson.databind.JsonNode;

import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.MessageJson;
import ir.briravik.chat.data.model.c.MessagesSyncResponse;

import java.util.ArrayList;
import java.util.List;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class UserMessagesOkHandler implements IMessageCallback {
    final UserMessagesRequest owner;
    final ObservableEmitter e;

    UserMessagesOkHandler(UserMessagesRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        List<Message> messageList = new ArrayList<>();
        for (JsonNode jsonNode : envelope.getPayload().get("response").get("messages")) {
            // Unlike ConversationMessagesOkHandler, no conversation id is passed in here; only the
            // entry's JSON text is given to the parser.
            Message message = MessageJson.fromJsonSafe(jsonNode.toString());
            messageList.add(message);
        }
        e.onNext(new MessagesSyncResponse("ok", null, messageList));
        e.onComplete();
    }
}
