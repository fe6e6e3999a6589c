/*
 * Subclass of the support library's SwipeRefreshLayout; it adds no behaviour and passes both
 * constructors straight through.
 */
package ir.briravik.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
