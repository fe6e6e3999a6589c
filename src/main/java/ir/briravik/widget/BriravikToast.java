package ir.briravik.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts: show for a short message, showLong for one that needs longer reading.
 * a is show and b is showLong.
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

    public static void a(Context context, int resId) {
        show(context, resId);
    }

    public static void a(Context context, String message) {
        show(context, message);
    }

    public static void b(Context context, int resId) {
        showLong(context, resId);
    }
}
