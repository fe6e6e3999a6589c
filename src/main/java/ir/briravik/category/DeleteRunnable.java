/*
 * Deletes the post row matching a token and type through PostStore.deletePost, then passes the
 * outcome to the callback when one was given.
 */
package ir.briravik.category;

final class DeleteRunnable
    implements Runnable
{

    final PostStore store;
    final BoolCallback callback;
    final String token;
    final int type;

    DeleteRunnable(PostStore poststore, String s, int i, BoolCallback boolcallback)
    {
        store = poststore;
        token = s;
        type = i;
        callback = boolcallback;
    }

    public final void run()
    {
        boolean flag = PostStore.deletePost(token, type);
        if(callback != null)
            callback.onResult(flag);
    }
}
