/*
 * Caches the name, purchase and arrow views of one inflated category row so CategoryListAdapter
 * looks them up only once. Purchase and arrow are null when the layout lacks them.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class CategoryViewHolder {
    final CategoryListAdapter owner;
    ImageView arrowView;
    TextView nameView;
    View purchaseView;

    public CategoryViewHolder(final CategoryListAdapter owner, final View view) {
        this.owner = owner;
        nameView = (TextView) view.findViewById(R.id.name);
        purchaseView = view.findViewById(R.id.purchase);
        arrowView = (ImageView) view.findViewById(R.id.arrow);
    }

}
