/*
 * Holds the name text, the icon text and the clickable selector of one category row, so that
 * CategoryAdapter binds them without repeated lookups.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.TextView;

final class CategoryIconViewHolder extends ViewHolder {
    final TextView nameView;
    final TextView iconView;
    final View     selectorView;

    public CategoryIconViewHolder(View root) {
        super(root);
        nameView = (TextView) root.findViewById(R.id.name);
        iconView = (TextView) root.findViewById(R.id.image);
        selectorView = root.findViewById(R.id.selector);
    }
}
