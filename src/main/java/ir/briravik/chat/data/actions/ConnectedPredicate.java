/*
 * Lets a socket result through only when its socket exists, reports connected and is tagged
 * "connecting_success"; a failed result stops here after NotConnectedConsumer has handled it.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.functions.Predicate;

final class ConnectedPredicate implements Predicate<SocketHolder> {
    final ChatSocketRepository repository;

    ConnectedPredicate(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final boolean test(SocketHolder socketHolder) throws Exception {
        return socketHolder.socket != null && socketHolder.socket.isConnected() && socketHolder.topic.equals("connecting_success");
    }
}
