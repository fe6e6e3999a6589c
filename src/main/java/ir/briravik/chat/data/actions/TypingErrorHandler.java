/*
 * Ends the typing stream on an error reply without emitting anything or raising an error, so
 * subscribers see a failed typing notice only as completion.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class TypingErrorHandler implements IMessageCallback {
    final TypingSender owner;
    final ObservableEmitter e;

    TypingErrorHandler(TypingSender owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        e.onComplete();
    }
}
