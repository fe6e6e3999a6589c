/*
 * On a PeerResponse whose status is 'ok', caches the returned peer's name through
 * AuthManager.setCachedTicket; any other status is ignored.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.auth.AuthManager;
import ir.briravik.chat.data.model.c.PeerResponse;

public final class PeerTicketConsumer implements io.reactivex.functions.Consumer {
    final ChatManager manager;

    public PeerTicketConsumer(ChatManager manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        PeerResponse peerResponse = (PeerResponse) obj;
        // A null status throws NullPointerException inside the consumer.
        if (peerResponse.status.equals("ok")) {
            AuthManager.setCachedTicket((peerResponse.peer).name);
        }
    }
}
