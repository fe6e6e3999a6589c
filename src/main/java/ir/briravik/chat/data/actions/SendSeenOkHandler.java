/*
 * Reports an accepted seen receipt as a Credentials value with status "ok" and a null reason, then
 * completes, so a subscriber gets one item per receipt.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.Credentials;

final class SendSeenOkHandler implements IMessageCallback {
    final SendSeenRequest owner;
    final ObservableEmitter e;

    SendSeenOkHandler(SendSeenRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        Credentials credentials = new Credentials("ok", null);
        e.onNext(credentials);
        e.onComplete();
    }
}
