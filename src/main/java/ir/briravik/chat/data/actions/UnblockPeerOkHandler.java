/*
 * Emits an ErrorResponse with status "ok" and no reason for an accepted unblock request; the
 * stream is not completed here.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.ErrorResponse;

final class UnblockPeerOkHandler implements IMessageCallback {
    final UnblockPeerRequest owner;
    final ObservableEmitter e;

    UnblockPeerOkHandler(UnblockPeerRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        e.onNext(new ErrorResponse("ok", null));
    }
}
