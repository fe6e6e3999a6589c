/*
 * Completes the typing stream on an ok reply; no item is emitted, so subscribers see only
 * completion.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class TypingOkHandler implements IMessageCallback {
    final TypingSender owner;
    final ObservableEmitter e;

    TypingOkHandler(TypingSender owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        e.onComplete();
    }
}
