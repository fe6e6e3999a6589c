/*
 * Supplies the removal-reason strings from the activity_remove_post_options array resource to a
 * list, one text row per entry. getItem returns the string itself, and the item id is the
 * position.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class RemovePostReasonAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] options;

    public RemovePostReasonAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.options = context.getResources().getStringArray(R.array.activity_remove_post_options);
    }

    @Override
    public final int getCount() {
        return this.options.length;
    }

    @Override
    public final Object getItem(int position) {
        return this.options[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is inflated on every call without reusing convertView. The cast requires
        // the item_report layout's root to be a TextView.
        TextView item = (TextView) this.inflater.inflate(R.layout.item_report, null);
        item.setText(this.options[position]);
        return item;
    }
}
