/*
 * Holds a single Picasso loader, built on the application context when the enum is first used, so
 * it does not hold any activity. Plain loads and placeholder loads fit the image to the view and
 * skip the memory cache. The callback variant uses the cache.
 */
package ir.briravik.util;

import af.briravik.R;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.briravik.app.BriravikApp;

public enum ImageLoaderHelper {
    INSTANCE;

    private final Context context = BriravikApp.getInstance().getApplicationContext();
    public final Picasso imageLoader = Picasso.with(context);

    public void loadUrl(final String url, final ImageView imageView) {
        // A null or empty URL starts no load, so the view keeps whatever image it had.
        if (url != null && !url.equals("")) {
            final RequestCreator creator = imageLoader.load(url).fit();
            creator.skipMemoryCache();
            creator.into(imageView, null);
        }
    }

    public void loadNoImage(final ImageView imageView) {
        final RequestCreator creator = imageLoader.load(R.drawable.ic_post_no_image).fit();
        creator.skipMemoryCache();
        creator.into(imageView, null);
    }

    public void loadUrlWithCallback(final String url, final ImageView imageView, final com.squareup.picasso.Callback callback) {
        if (url != null && !url.equals("")) {
            imageLoader.load(url).fit().into(imageView, callback);
        }
    }
}
