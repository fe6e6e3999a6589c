/*
 * Looks up and keeps the views of an item row (name, reason, description, price, paid label, a
 * check box and a redeem button), so that an adapter can fill them without searching the layout
 * again. The constructor is package-private, so only classes in this package can create one.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

public final class ItemViewHolder {
    TextView nameView;
    TextView reasonView;
    TextView descriptionView;
    TextView priceView;
    TextView paidView;
    CheckBox checkBox;
    ImageButton redeemButton;

    ItemViewHolder(View view) {
        this.nameView = (TextView) view.findViewById(R.id.item_name);
        this.reasonView = (TextView) view.findViewById(R.id.item_reason);
        this.descriptionView = (TextView) view.findViewById(R.id.item_description);
        this.priceView = (TextView) view.findViewById(R.id.item_price);
        this.paidView = (TextView) view.findViewById(R.id.item_paid);
        this.checkBox = (CheckBox) view.findViewById(R.id.check);
        this.redeemButton = (ImageButton) view.findViewById(R.id.redeem);
    }
}
