package ir.briravik.util;

import af.briravik.R;

import android.content.Context;
import android.widget.ImageView;

import com.b.b.ab;
import com.b.b.an;

import ir.briravik.app.BriravikApp;

/**
 * Enum singleton. It holds the application context, so no Activity is kept alive.
 */
public enum ImageLoaderHelper {
    INSTANCE;

    private final Context context = BriravikApp.getInstance().getApplicationContext();
    public final ab imageLoader = ab.a(context);

    public void loadUrl(final String url, final ImageView imageView) {
        // A null or empty URL leaves the ImageView unchanged.
        if (url != null && !url.equals("")) {
            final an creator = imageLoader.a(url).a();
            creator.c = true;
            creator.a(imageView, null);
        }
    }

    public void loadNoImage(final ImageView imageView) {
        final an creator = new an(imageLoader, null, R.drawable.ic_post_no_image).a();
        creator.c = true;
        creator.a(imageView, null);
    }

    public void loadUrlWithCallback(final String url, final ImageView imageView, final com.b.b.f callback) {
        // A null or empty URL leaves the view unchanged and never invokes the callback.
        if (url != null && !url.equals("")) {
            imageLoader.a(url).a().a(imageView, callback);
        }
    }
}
