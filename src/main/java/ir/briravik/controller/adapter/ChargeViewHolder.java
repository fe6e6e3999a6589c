/*
 * Caches the four TextViews of a charge row (price, time, service type and order id), so that
 * ChargeHistoryAdapter.getView can reuse them from the view tag.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.view.View;
import android.widget.TextView;

final class ChargeViewHolder {
    TextView priceView;
    TextView timeView;
    TextView typeView;
    TextView orderIdView;

    public ChargeViewHolder(View view) {
        this.priceView = (TextView) view.findViewById(R.id.item_price);
        this.timeView = (TextView) view.findViewById(R.id.item_time);
        this.typeView = (TextView) view.findViewById(R.id.item_type);
        this.orderIdView = (TextView) view.findViewById(R.id.item_order_id);
    }
}
