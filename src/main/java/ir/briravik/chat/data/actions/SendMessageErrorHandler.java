/*
 * Handles the server's error reply to a sent text message, either as a stream error or as an
 * "error" MessageResponse.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import ir.briravik.chat.data.model.c.MessageResponse;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class SendMessageErrorHandler implements IMessageCallback {
    final SendMessageRequest owner;
    final ObservableEmitter e;

    SendMessageErrorHandler(SendMessageRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        Log.e("Send Message Error", envelope.getPayload().toString() + "." );
        // asText("null") turns a missing or JSON-null reason into the text "null". Such replies
        // end the stream with the whole envelope as the error message. A real reason is emitted
        // with the original message in an "error" MessageResponse, and the stream completes.
        if (envelope.getPayload().path("response").path("reason").asText("null").equals("null")) {
            e.onError(new Exception(envelope.toString()));
        } else {
            e.onNext(new MessageResponse("error", null, envelope.getPayload().get("response").get("reason").asText("null"), owner.message));
            e.onComplete();
        }
    }
}
