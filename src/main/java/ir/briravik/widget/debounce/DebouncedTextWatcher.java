package ir.briravik.widget.debounce;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * An delay-plus-rate-limit implementation of {@code TextWatcher}. {@link #onDebouncedText(String)} is called
 * at most once every 500ms defined by {@code delayMillis} and no more. And don't forget that don't do heavy tasks in {@code onDebouncedText()}
 */
public abstract class DebouncedTextWatcher implements TextWatcher {
    private int delayMillis = 500;
    long lastCallTime = 0;
    String pendingText;
    boolean pending;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only the first change in a window schedules the flush. Later changes inside the window
        // just overwrite pendingText, so only the latest text gets delivered.
        if (!pending) {
            pending = true;
            long timeToCall = System.currentTimeMillis();
            // Example: last call at 1000 ms and a change at 1300 ms gives 300, which is not over
            // 500, so the text waits for the flush.
            if (timeToCall - lastCallTime > delayMillis) {
                lastCallTime = timeToCall;
                onDebouncedText(s.toString());
            } else {
                pendingText = s.toString();
            }
            // The Handler is bound to the calling thread's Looper, so the flush runs on the thread
            // that delivers text changes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Null when the immediate call already delivered the text and nothing changed
                    // since, so nothing is sent twice.
                    if (pendingText != null) {
                        lastCallTime = System.currentTimeMillis();
                        onDebouncedText(pendingText);
                        pendingText = null;
                    }
                    pending = false;
                }
            }, delayMillis);
        } else {
            pendingText = s.toString();
        }
    }

    public abstract void onDebouncedText(String text);
}
