/*
 * Reports whether a post insert or delete succeeded.
 */
package ir.briravik.category;

public interface BoolCallback {
	void onResult(boolean successful);
}
