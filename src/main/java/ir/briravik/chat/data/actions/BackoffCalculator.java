package ir.briravik.chat.data.actions;

import io.reactivex.functions.Function;

import java.util.Random;

final class BackoffCalculator implements Function<Integer, Double> {
    final ChatSocketRepository repository;

    BackoffCalculator(ChatSocketRepository repository) {
        this.repository = repository;
    }

    // delay in seconds: 1.6^attempt scaled by a random factor in [2/3, 4/3), capped at 64
    @Override
    public final Double apply(Integer attempt) throws Exception {
        // Example: attempt 3 gives 1.6^3 = 4.096, so the delay is 2.73 to 5.46 s. From attempt 10
        // on (1.6^10 ≈ 110, lower bound ≈ 73), every delay is the 64 s cap.
        return Math.min(64.0, (new Random().nextDouble() * 0.6666666666666666 + 0.6666666666666666) * Math.pow(1.6, attempt.intValue()));
    }
}
