/*
 * Receives the posts that LoadRunnable loaded for one type.
 */
package ir.briravik.category;

import ir.briravik.post.ManagedPost;

import java.util.List;

public interface PostsCallback {
	void onPostsLoaded(List<ManagedPost> listPosts);
}
