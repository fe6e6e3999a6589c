/*
 * setPostCreateAdapter moves the observer to the new adapter, so only the current adapter's
 * changes rebuild the strip. Each rebuild in refreshViews removes every view and asks the adapter
 * for fresh ones, without passing any old view back.
 */
package ir.briravik.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of the files (photos, videos) picked for a form field, one view per item of
 * its adapter.
 */
public class InputFileGallery extends HorizontalScrollView {

    private final LinearLayout itemContainer;
    private BaseAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshViews();
        }
    };

    public InputFileGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setPostCreateAdapter(BaseAdapter adapter) {
        // Unregistering first stops the old adapter's changes from rebuilding a strip that no
        // longer shows it.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        refreshViews();
    }

    /**
     * Rebuilds the strip from the adapter.
     */
    public void refreshViews() {
        itemContainer.removeAllViews();
        // The strip is cleared before this check, so calling refreshViews with no adapter leaves
        // it empty.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Views follow adapter order, left to right.
            itemContainer.addView(adapter.getView(i, null, itemContainer));
        }
    }
}
