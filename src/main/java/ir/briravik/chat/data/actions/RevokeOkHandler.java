/*
 * On a successful revocation it logs the user out, which clears the token and userId and
 * disconnects. Only then does it emit an "ok" AckResponse and complete.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.LOG_AUTHENTICATION;
import static ir.briravik.chat.ChatConstants.LOG_LOGGED_OUT;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

import ir.briravik.chat.data.model.c.AckResponse;
import ir.briravik.chat.data.model.c.BaseResponse;

final class RevokeOkHandler implements IMessageCallback {
    final RevokeSessionRequest owner;
    final ObservableEmitter e;

    RevokeOkHandler(RevokeSessionRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        BaseResponse ackResponse = new AckResponse("ok", null);
        ackResponse.status = "ok";
        Log.e(owner.repository.getClass().getSimpleName() + "::" + LOG_AUTHENTICATION, LOG_LOGGED_OUT);
        // Logging out before emitting means subscribers see the repository already disconnected.
        // With the token empty, no failure handler restarts the reconnect loop.
        owner.repository.logout();
        e.onNext(ackResponse);
        e.onComplete();
    }
}
