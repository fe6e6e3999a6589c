/*
 * Reports a refused seen receipt as a Credentials value with status "error" and the envelope's
 * reason, then completes the stream.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.Credentials;

final class SendSeenErrorHandler implements IMessageCallback {
    final SendSeenRequest owner;
    final ObservableEmitter e;

    SendSeenErrorHandler(SendSeenRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        Credentials credentials = new Credentials("error", envelope.getReason());
        e.onNext(credentials);
        e.onComplete();
    }
}
