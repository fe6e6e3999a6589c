/*
 * Shows an array of strings as list rows, one item_chooser row per string, and recycles rows
 * through ChooserViewHolder.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class ChooserAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] items;

    public ChooserAdapter(final Activity activity, final String[] items) {
        inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    public final int getCount() {
        return items.length;
    }

    public final Object getItem(final int position) {
        // The item is the Integer position, not the string at that position.
        return position;
    }

    public final long getItemId(final int position) {
        return position;
    }

    public final View getView(final int position, View convertView,
                              final ViewGroup parent) {
        // Positions past the end of the array yield no view at all.
        if (position >= getCount()) {
            return null;
        }

        ChooserViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_chooser, null);
            holder = new ChooserViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            // Recycled views are assumed to carry a ChooserViewHolder tag, which holds for every
            // view this method inflated.
            holder = (ChooserViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items[position]);
        return convertView;
    }
}
