/*
 * Parses each entry of the reply's messages array into a Message for the requested conversation.
 * It emits them in the server's order inside one MessagesResponse with status "ok", then
 * completes.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import com.fasterxml.jackson.databind.JsonNode;

import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.MessageJson;
import ir.briravik.chat.data.model.c.MessagesResponse;

import java.util.ArrayList;
import java.util.List;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class ConversationMessagesOkHandler implements IMessageCallback {
    final ConversationMessagesRequest owner;
    final ObservableEmitter e;

    ConversationMessagesOkHandler(ConversationMessagesRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        List<Message> messageList = new ArrayList<>();
        for (JsonNode jsonNode : envelope.getPayload().get("response").get("messages")) {
            // The conversation id comes from the request object and is passed in alongside each
            // message's JSON text.
            Message message = MessageJson.fromJsonWithConversation(jsonNode.toString(), owner.conversationId);
            messageList.add(message);
        }
        e.onNext(new MessagesResponse("ok", null, messageList));
        e.onComplete();
    }
}
