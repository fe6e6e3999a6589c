/*
 * Disables a view and re-enables it one second later through a Handler. new Handler() binds to the
 * calling thread's Looper, so the call must come from a thread that has one, such as the main
 * thread.
 */
package ir.briravik.util;

import android.os.Handler;
import android.view.View;

/**
 * Utility class for views.
 */
public final class ViewUtils {
    public static final void disableTemporarily(final View view) {
        view.setEnabled(false);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        };
        handler.postDelayed(runnable, 1000); // Re-enable after one second
    }

}
