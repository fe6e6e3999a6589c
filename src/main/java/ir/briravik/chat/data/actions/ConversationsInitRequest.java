/*
 * Asks the joined channel for the initial state and emits a ConversationPage through
 * ConversationsInitOkHandler. filterBlocked and blockedIds only shape the page and are not sent.
 * An error reply ends the stream with the envelope's text as the exception message, as does an
 * unusable channel or an IOException from the push.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import ir.briravik.chat.data.model.ConversationPage;

import java.io.IOException;
import java.util.Set;

final class ConversationsInitRequest implements ObservableOnSubscribe<ConversationPage> {
    final ChatSocketRepository repository;
    final boolean filterBlocked;
    final Set blockedIds;

    ConversationsInitRequest(ChatSocketRepository repository, boolean filterBlocked, Set blockedIds) {
        this.repository = repository;
        this.filterBlocked = filterBlocked;
        this.blockedIds = blockedIds;
    }

    @Override
    public final void subscribe(ObservableEmitter<ConversationPage> e) throws Exception {
        try {
            if (repository.channel != null && !repository.channelStatus.equals(DISCONNECT_ACTION) && (repository.channel.getSocket() != null && repository.channel.getSocket().isConnected())) {
                // This push carries no payload.
                repository.channel.push("init:get.state")
                        .receive("ok", new ConversationsInitOkHandler(this, e))
                        .receive("error", envelope -> e.onError(new Exception(envelope.toString())));
            } else {
                e.onError(new Exception("can't send to server"));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            e.onError(e1);
        }
    }
}
