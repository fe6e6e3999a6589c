package ir.briravik.category;

import ir.briravik.post.Post2;

/**
 * Calls onPlaceMissing both when no row matches and when the row's JSON fails to parse.
 */
final class LoadRunnable2 implements Runnable {
    final PostStore    store;

    final PlaceCallback    callback;
    final String token;
    final int        type;

    LoadRunnable2(PostStore poststore,  String token,int i, PlaceCallback placeCallback) {
        store = poststore;
        this.token = token;
        type = i;
        callback = placeCallback;
    }

    public final void run() {
        Post2 placeCallback = PostStore.loadPost( token, type);


        if (callback != null) {
            if (placeCallback != null)
                callback.onPlaceLoaded(placeCallback);
            else
                callback.onPlaceMissing();
        }
    }
}
