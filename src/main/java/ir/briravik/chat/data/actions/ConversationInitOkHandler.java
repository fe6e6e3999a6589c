/*
 * Maps the response object of a successful conversation init push into a conversation through
 * ConversationMapper. It emits that conversation in a ConversationResponse with status "ok" and no
 * reason, then completes.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;

import android.util.Log;

import ir.briravik.chat.data.model.ConversationMapper;
import ir.briravik.chat.data.model.c.ConversationResponse;

import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;

final class ConversationInitOkHandler implements IMessageCallback {
    final ConversationInitRequest owner;
    final ObservableEmitter e;

    ConversationInitOkHandler(ConversationInitRequest owner, ObservableEmitter e) {
        this.owner = owner;
        this.e = e;
    }

    @Override
    public final void onMessage(Envelope envelope) {
        // Both flags passed to ConversationMapper are false here, while ConversationsInitOkHandler
        // computes them for each conversation.
        ConversationResponse conversationResponse = new ConversationResponse("ok", null, ConversationMapper.fromJson(envelope.getPayload().get("response"), false, false));
        Log.e("envelope message", envelope.getPayload().asText("") + "r");
        e.onNext(conversationResponse);
        e.onComplete();
    }
}
