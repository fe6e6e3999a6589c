/*
 * Parses an HTML string into a Spanned: from API 24 it calls Html.fromHtml with legacy mode, and
 * below that it calls the one-argument form.
 */
package ir.briravik.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class HtmlUtils {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtmlCompat(final String source) {
        Spanned spanned;
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.N)) {
            spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(source);
        }
        return spanned;
    }
}
