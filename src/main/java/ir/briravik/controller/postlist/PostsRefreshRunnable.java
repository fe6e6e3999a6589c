/*
 * Refreshes the whole list after local posts load, then shows the empty view if items is still
 * empty and the post list otherwise.
 */
package ir.briravik.controller.postlist;

final class PostsRefreshRunnable implements Runnable {
    final PostsLoadedCallback owner;

    PostsRefreshRunnable(PostsLoadedCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.owner.notifyDataSetChanged();
        if (owner.owner.items.isEmpty()) {
            owner.owner.callback.showNoPosts();
        } else {
            owner.owner.callback.showPosts();
        }
    }
}
