package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import ir.briravik.chat.data.model.MessageJson;
import ir.briravik.chat.data.model.c.MessageResponse;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

/**
 * On an accepted message, parses the reply's response object into a Message under the original
 * message's conversation id. It emits that Message with the original message in an "ok"
 * MessageResponse, then completes, so a subscriber gets both the local and the server copy.
 */
final class SendMessageOkHandler implements IMessageCallback {
    final SendMessageRequest owner;
    final ObservableEmitter e;

    SendMessageOkHandler(SendMessageRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        Log.e("Send Message Ok", envelope.getPayload().get("response").toString() + "." );
        MessageResponse messageResponse = new MessageResponse("ok", MessageJson.fromJsonWithConversation(envelope.getPayload().get("response").toString(), owner.message.getConversationId()), null, owner.message);
        e.onNext(messageResponse);
        e.onComplete();
    }
}
