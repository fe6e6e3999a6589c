package ir.briravik.category;

import ir.briravik.post.Post2;

/**
 * LoadRunnable2 calls exactly one of these per load, and only when a callback is set.
 */
public interface PlaceCallback {
	void onPlaceLoaded(Post2 ppost);
	void onPlaceMissing();
}
