/*
 * Lays adapter views out as rows of horizontal LinearLayouts inside the child with id root, which
 * is looked up once inflation finishes. setOnClickListener stores a listener for the items rather
 * than this view, and setAdapter reads it while building rows, so the listener must be set first.
 * setAdapter also needs onFinishInflate to have run, or rootLayout is still null.
 */
package ir.briravik.widget;

import af.briravik.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ir.briravik.controller.adapter.CategoryListAdapter;

/**
 * Displays category items in a grid way.
 */
public class CategoryGridView extends RelativeLayout {

    private LinearLayout rootLayout;
    private View.OnClickListener itemClickListener;

    public CategoryGridView(Context context) {
        super(context);
    }

    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootLayout = (LinearLayout) findViewById(R.id.root);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Not passed to super, so the grid itself never receives this listener.
        itemClickListener = l;
    }

    public void setAdapter(CategoryListAdapter adapter) {
        final int size = adapter.getCount();
        final int cols = getResources().getInteger(R.integer.category_grid_columns);
        // Rows round up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last holding one
        // item; zero items give zero rows.
        final int rows = (size + cols - 1) / cols;

        for (int row = 0; row < rows; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < cols; col++) {
                // Skips the empty cells of a partial last row.
                if (row * cols + col < size) {
                    // Each item view is created fresh, with no recycled view or parent.
                    View view = adapter.getView(row * cols + col, null, null);
                    view.setClickable(true);
                    view.setOnClickListener(itemClickListener);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1f;
                    // Inserting at index 0 reverses order within a row, so the row's first item
                    // ends up as its last child, rightmost in a left-to-right layout.
                    rowLayout.addView(view, 0, params);
                }
            }
            // RIGHT gravity pushes a partial last row toward the right edge.
            rowLayout.setGravity(Gravity.RIGHT);
            // Rows are appended to rootLayout without removing earlier ones.
            rootLayout.addView(rowLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }
}
