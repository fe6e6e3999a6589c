package ir.briravik.widget;

import af.briravik.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ir.briravik.controller.adapter.FilterListAdapter;

/**
 * The body of the filter dialog: a category button, the filter rows of its adapter, and the apply
 * and reset buttons. The category button shows the adapter's category and asks its listener to
 * pick another; apply and reset go to their own listeners.
 */
public class FilterFieldListView extends LinearLayout {

    private final Button categoryButton;
    private final LinearLayout fieldContainer;
    private final Button resetButton;
    private final Button applyButton;
    private FilterListAdapter adapter;

    public FilterFieldListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_filter_field_list, this);
        categoryButton = (Button) findViewById(R.id.filter_category);
        fieldContainer = (LinearLayout) findViewById(R.id.filter_fields);
        resetButton = (Button) findViewById(R.id.filter_reset);
        applyButton = (Button) findViewById(R.id.filter_apply);
    }

    public void setCategoryButtonListener(final Refreshable listener) {
        categoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.refresh();
            }
        });
    }

    public void setFilterAppliedListener(final Dismissible listener) {
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.dismiss2();
            }
        });
    }

    public void setFilterResetListener(final Closeable listener) {
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.close();
            }
        });
    }

    public void setCategoryButtonEnabled(boolean enabled) {
        categoryButton.setEnabled(enabled);
    }

    public void setResetButtonEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }

    public void setAdapter(FilterListAdapter adapter) {
        this.adapter = adapter;
        populateFields();
    }

    /**
     * Rebuilds the rows from the adapter and shows its current category on the category button.
     */
    public void populateFields() {
        categoryButton.setText(adapter.userData.getName());
        fieldContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            fieldContainer.addView(adapter.getView(i, null, fieldContainer));
        }
    }
}
