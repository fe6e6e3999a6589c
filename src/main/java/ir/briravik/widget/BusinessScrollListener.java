/*
 * Callback contract for a business scroll view's position and scroll end.
 */
package ir.briravik.widget;

public interface BusinessScrollListener {
    void onScroll(BusinessScrollView scrollView, int scrollY);

    void onScrollEnd();
}
