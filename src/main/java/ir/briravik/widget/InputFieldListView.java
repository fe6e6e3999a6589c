package ir.briravik.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The scrolling form of a post or business card: one row per item of its adapter, stacked in
 * fieldContainer and rebuilt whenever the adapter's data changes.
 */
public class InputFieldListView extends ScrollView {

    public final LinearLayout fieldContainer;
    private BaseAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public InputFieldListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fieldContainer = new LinearLayout(context);
        fieldContainer.setOrientation(LinearLayout.VERTICAL);
        addView(fieldContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        populate();
    }

    private void populate() {
        fieldContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            fieldContainer.addView(adapter.getView(i, null, fieldContainer));
        }
    }

    /**
     * Scrolls so the row at index is at the top.
     */
    public void scrollToItem(int index) {
        View row = fieldContainer.getChildAt(index);
        if (row != null) {
            smoothScrollTo(0, row.getTop());
        }
    }
}
