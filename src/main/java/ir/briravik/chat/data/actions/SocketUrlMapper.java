/*
 * Maps a server host from the init reply to an Observable that opens a socket to that host on
 * subscription, so the pipeline's flatMap waits for the socket's single result.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

final class SocketUrlMapper implements Function<String, ObservableSource<SocketHolder>> {
    final ChatSocketRepository repository;

    SocketUrlMapper(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final ObservableSource<SocketHolder> apply(String host) throws Exception {
        return Observable.create(new SocketConnectSource(this, host));
    }
}
