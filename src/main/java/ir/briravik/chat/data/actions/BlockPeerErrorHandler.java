/*
 * Takes the server's error reply to a block-peer push and emits a SimpleResponse with status
 * "error" and the envelope's reason; it emits without completing the emitter.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.SimpleResponse;

final class BlockPeerErrorHandler implements IMessageCallback {
    final BlockPeerRequest owner;
    final ObservableEmitter e;

    BlockPeerErrorHandler(BlockPeerRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        e.onNext(new SimpleResponse("error", envelope.getReason()));
    }
}
