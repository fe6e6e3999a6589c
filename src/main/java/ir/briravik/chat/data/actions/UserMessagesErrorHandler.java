/*
 * Emits a MessagesSyncResponse with status "error" and the server's reason, then completes;
 * asText("null") gives the text "null" when the reply has no reason.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.MessagesSyncResponse;

final class UserMessagesErrorHandler implements IMessageCallback {
    final UserMessagesRequest owner;
    final ObservableEmitter e;

    UserMessagesErrorHandler(UserMessagesRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        e.onNext(new MessagesSyncResponse("error", envelope.getPayload().get("response").path("reason").asText("null"), null));
        e.onComplete();
    }
}
