/*
 * Adds each post read from the local store to the controller's items and token map, then posts a
 * PostsRefreshRunnable to the controller's Handler so the view update runs on that Handler's
 * thread.
 */
package ir.briravik.controller.postlist;

import java.util.List;

import ir.briravik.post.ManagedPost;
import ir.briravik.category.PostsCallback;

final class PostsLoadedCallback implements PostsCallback {
    final MyPostListController owner;

    PostsLoadedCallback(MyPostListController owner) {
        this.owner = owner;
    }

    @Override
    public final void onPostsLoaded(List<ManagedPost> posts) {
        for (ManagedPost post : posts) {
            owner.items.add(post);
            owner.postsByToken.put(post.getToken(), post);
        }
        owner.handler.post(new PostsRefreshRunnable(this));
    }
}
