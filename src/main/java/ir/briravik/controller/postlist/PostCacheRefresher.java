/*
 * Deletes each stored MY_POSTS entry by its token before any insert is queued, then hands every
 * post in the controller's items to insertPostsAsync with a null callback, so nothing reports when
 * the inserts finish.
 */
package ir.briravik.controller.postlist;

import ir.briravik.post.Post;
import ir.briravik.category.PostListKeys;
import ir.briravik.category.PostStore;

/** Replaces the locally stored posts with the ones currently in the list. */
final class PostCacheRefresher implements Runnable {
    final MyPostListController owner;

    PostCacheRefresher(MyPostListController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        for (Post p : PostStore.INSTANCE.loadPosts(PostListKeys.MY_POSTS)) {
            PostStore.INSTANCE.deletePost(p.getToken(), PostListKeys.MY_POSTS);
        }
        for (Post p : owner.items) {
            PostStore.INSTANCE.insertPostsAsync(p, PostListKeys.MY_POSTS, null);
        }
    }
}
