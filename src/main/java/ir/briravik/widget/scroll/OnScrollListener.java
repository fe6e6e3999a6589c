/*
 * Called by ObservableScrollView each time its scroll position changes.
 */
package ir.briravik.widget.scroll;

public interface OnScrollListener {

	void onScroll(ObservableScrollView scrollView);

}
