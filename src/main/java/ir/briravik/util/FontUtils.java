package ir.briravik.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Utility class for setting custom fonts.
 */
public final class FontUtils {
    public static Typeface defaultTypeface;
    public static Typeface customTypeface;

    /*
     * Recursively apply default typeface to all {@link TextView} in {@link ViewGroup}.
     * @param content {@link ViewGroup} to be applied default typeface on.
     */
    private static void applyTypeface(View content) {
        // Descends into every ViewGroup; Button and EditText extend TextView, so they get the
        // typeface too.
        if (content instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) content;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                applyTypeface(child);
            }

        } else if (content instanceof TextView) {
            TextView text = (TextView) content;
            text.setTypeface(defaultTypeface);
        }
    }

    /*
     * Applies default typeface to all {@link TextView} in {@link ViewGroup}.
     * @param content {@link ViewGroup} to be applied default typeface on.
     */
    public static void applyDefaultFont(View content) {
        // Does nothing until defaultTypeface is set.
        if (defaultTypeface != null) {
            applyTypeface(content);
        }
    }

    /**
     * The view must be a TextView. When customTypeface is null the text is not set either. HTML is
     * rendered, then flattened to plain text, dropping styling.
     */
    public static void setPersianText(View textView, String text) {
        if (customTypeface != null) {
            ((TextView) textView).setText(HtmlUtils.fromHtmlCompat(text).toString());
            ((TextView) textView).setTypeface(customTypeface);
        }
    }
}
