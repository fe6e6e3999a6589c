package ir.briravik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll position to its listener, and onScrollEnd once the
 * content is scrolled to its bottom.
 */
public class PostScrollView extends ScrollView {

    private PostScrollListener listener;

    public PostScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPostScrollListener(PostScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(this, t);
            if (getChildCount() > 0 && t >= getChildAt(0).getHeight() - getHeight()) {
                listener.onScrollEnd();
            }
        }
    }
}
