package ir.briravik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The bar above a post list that sums up its filter. It shows as selected while a filter applies,
 * and a tap asks the listener to open the filter dialog.
 */
public class FilterView extends TextView {

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterText(String text) {
        setText(text);
    }

    public void setFilterApplies(boolean applies) {
        setSelected(applies);
    }

    public void setOnFilterViewClickedListener(final Jumpable listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.jump();
            }
        });
    }
}
