/*
 * Emits an ErrorResponse with status "error" and the envelope's reason for a refused unblock
 * request; it emits without completing the stream.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.ErrorResponse;

final class UnblockPeerErrorHandler implements IMessageCallback {
    final UnblockPeerRequest owner;
    final ObservableEmitter e;

    UnblockPeerErrorHandler(UnblockPeerRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        e.onNext(new ErrorResponse("error", envelope.getReason()));
    }
}
