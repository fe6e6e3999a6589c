/*
 * Turns the server's error reply to a conversation init push into a ConversationResponse with
 * status "error", then completes.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import ir.briravik.chat.data.model.c.ConversationResponse;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class ConversationInitErrorHandler implements IMessageCallback {
    final ConversationInitRequest owner;
    final ObservableEmitter e;

    ConversationInitErrorHandler(ConversationInitRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        Log.e("envelope error", envelope.getPayload().asText("") + "r");
        // path("reason").asText("") gives an empty reason when the response object has no reason
        // field, instead of failing.
        ConversationResponse conversationResponse = new ConversationResponse("error", envelope.getPayload().get("response").path("reason").asText(""), null);
        e.onNext(conversationResponse);
        e.onComplete();
    }
}
