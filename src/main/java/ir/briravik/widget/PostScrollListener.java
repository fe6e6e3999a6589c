/*
 * Callback contract for a post scroll view's position and scroll end.
 */
package ir.briravik.widget;

public interface PostScrollListener {
    void onScroll(PostScrollView scrollView, int scrollY);

    void onScrollEnd();
}
