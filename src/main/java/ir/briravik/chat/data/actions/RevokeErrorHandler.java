/*
 * Reports a refused session revocation as an AckResponse with status "error" and the envelope's
 * reason, logs it, and completes. The repository's token and connection are left as they are.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.LOG_AUTHENTICATION;
import static ir.briravik.chat.ChatConstants.LOG_NOT_LOGGED_OUT;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.AckResponse;

final class RevokeErrorHandler implements IMessageCallback {
    final RevokeSessionRequest owner;
    final ObservableEmitter e;

    RevokeErrorHandler(RevokeSessionRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        AckResponse ackResponse = new AckResponse("error", envelope.getReason());
        e.onNext(ackResponse);
        Log.e(owner.repository.getClass().getSimpleName() + "::" + LOG_AUTHENTICATION, LOG_NOT_LOGGED_OUT);
        e.onComplete();
    }
}
