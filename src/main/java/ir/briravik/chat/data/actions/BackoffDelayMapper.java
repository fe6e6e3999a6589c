/*
 * Turns a backoff value in seconds into one delayed tick on the computation scheduler. The
 * reconnect loop feeds these through concatMap, so each wait starts only after the previous one
 * ends.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

final class BackoffDelayMapper implements Function<Double, ObservableSource<Long>> {
    final ChatSocketRepository repository;

    BackoffDelayMapper(ChatSocketRepository repository) {
        this.repository = repository;
    }

    @Override
    public final ObservableSource<Long> apply(Double val) throws Exception {
        // longValue truncates toward zero, so 1.98 waits 1 second and a capped 64.0 waits 64
        // seconds.
        long delaySeconds = val.longValue();
        return Observable.timer(delaySeconds, TimeUnit.SECONDS, Schedulers.computation());
    }
}
