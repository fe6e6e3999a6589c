/*
 * Emits a MessagesResponse with status "error" and the server's reason, then completes.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.MessagesResponse;

final class ConversationMessagesErrorHandler implements IMessageCallback {
    final ConversationMessagesRequest owner;
    final ObservableEmitter e;

    ConversationMessagesErrorHandler(ConversationMessagesRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        // toString gives the JSON form, so a text reason keeps its quotes: a reason abc arrives as
        // "abc" with the quote marks included.
        e.onNext(new MessagesResponse("error", envelope.getPayload().get("response").path("reason").toString(), null));
        e.onComplete();
    }
}
