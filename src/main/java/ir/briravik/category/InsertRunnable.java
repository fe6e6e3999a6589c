/*
 * Writes one post into the posts table with SQLiteDatabase.replace, so a row clashing on a unique
 * key is overwritten. It reports failure only when replace returns -1, and skips reporting without
 * a callback.
 */
package ir.briravik.category;

import ir.briravik.post.Post;

final class InsertRunnable implements Runnable {
    final PostStore store;
    final Post 			converter;
    final int 			type;
    final BoolCallback 	callback;

    InsertRunnable(PostStore poststore, Post post1, int i, BoolCallback boolcallback)
    {
        store = poststore;
        converter = post1;
        type = i;
        callback = boolcallback;
    }

    public final void run()
    {
        boolean flag = true;
        if(PostStore.getDatabase(true).replace("posts", null, converter.toContentValues(type)) == -1L)
            flag = false;
        if(callback != null)
            callback.onResult(flag);
    }
}
