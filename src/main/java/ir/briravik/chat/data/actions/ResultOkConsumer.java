/*
 * After a profile update returns "ok", asks the repository to connect, which starts the reconnect
 * loop if auto-connect is on and a token is held.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.functions.Consumer;

import ir.briravik.chat.data.model.c.PeerResponse;

public final class ResultOkConsumer implements Consumer<PeerResponse> {
    final ChatSocketRepository repository;

    public ResultOkConsumer(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void accept(PeerResponse response) throws Exception {
        if (response.status.equals("ok")) {
            repository.connectIfReady();
        }
    }
}
