package ir.briravik.category;

import ir.briravik.post.FullPost;

/**
 * LoadPostRunnable calls exactly one of these per load, and only when a callback is set.
 */
public interface PostLoadCallback {
	void onPostLoaded(FullPost post);
	void onPostMissing();
}
