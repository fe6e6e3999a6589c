package ir.briravik.category;

import ir.briravik.post.FullPost;

/**
 * Calls onPlaceMissing both when no row matches and when the row's JSON fails to parse.
 */
final class LoadPostRunnable implements Runnable {
    final PostStore    store;

    final PlaceCallback    callback;
    final String token;
    final int        type;

    LoadPostRunnable(PostStore poststore,  String token,int i, PlaceCallback placeCallback) {
        store = poststore;
        this.token = token;
        type = i;
        callback = placeCallback;
    }

    public final void run() {
        FullPost placeCallback = PostStore.loadPost( token, type);


        if (callback != null) {
            if (placeCallback != null)
                callback.onPlaceLoaded(placeCallback);
            else
                callback.onPlaceMissing();
        }
    }
}
