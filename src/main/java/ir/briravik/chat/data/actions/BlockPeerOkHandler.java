/*
 * Takes the server's ok reply to a block-peer push and emits a SimpleResponse with status "ok" and
 * no reason; the emitter is not completed here.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.SimpleResponse;

final class BlockPeerOkHandler implements IMessageCallback {
    final BlockPeerRequest owner;
    final ObservableEmitter e;

    BlockPeerOkHandler(BlockPeerRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        e.onNext(new SimpleResponse("ok", null));
    }
}
