/*
 * Loads every stored post of one type through the store and hands the list to the callback;
 * without a callback nothing is loaded.
 */
package ir.briravik.category;

final class LoadRunnable implements Runnable {
    final PostStore    store;
    final PostsCallback    callback;
    final int        type;

    LoadRunnable(PostStore poststore, PostsCallback PostsCallback, int i) {
        store = poststore;
        callback = PostsCallback;
        type = i;
    }

    public final void run() {
        if (callback != null)
            callback.onPostsLoaded(store.loadPosts(type));
    }
}
