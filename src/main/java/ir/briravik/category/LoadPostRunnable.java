package ir.briravik.category;

import ir.briravik.post.FullPost;

/**
 * Calls onPostMissing both when no row matches and when the row's JSON fails to parse.
 */
final class LoadPostRunnable implements Runnable {
    final PostStore    store;

    final PostLoadCallback    callback;
    final String token;
    final int        type;

    LoadPostRunnable(PostStore poststore,  String token,int i, PostLoadCallback callback) {
        store = poststore;
        this.token = token;
        type = i;
        this.callback = callback;
    }

    public final void run() {
        FullPost post = PostStore.loadPost( token, type);


        if (callback != null) {
            if (post != null)
                callback.onPostLoaded(post);
            else
                callback.onPostMissing();
        }
    }
}
