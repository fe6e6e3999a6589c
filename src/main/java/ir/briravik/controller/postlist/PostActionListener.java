/*
 * Callbacks a post list receives when a post changes, is added or is removed.
 */
package ir.briravik.controller.postlist;

import ir.briravik.post.ManagedPost;

public interface PostActionListener {
    void onPostChanged(int postIndex, ManagedPost post);

    void onPostAdded(ManagedPost post);

    void onPostRemoved(ManagedPost post);
}
