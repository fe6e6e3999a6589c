package ir.briravik.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts: show for a short message, showLong for one that needs longer reading.
 */
public final class BriravikToast {

    private BriravikToast() {
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        showLong(context, context.getString(resId));
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
