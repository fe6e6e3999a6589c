/*
 * Backs a ListView of past charges. Each OrderInfo becomes a row showing its price with a currency
 * label, its time, its service title and its purchase id. Rows are recycled through a
 * ChargeViewHolder kept in the view's tag. The currency label is read once from shared preferences
 * when the adapter is built.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.briravik.app.BriravikApp;
import ir.briravik.post.OrderInfo;
import ir.briravik.util.NumberFormatUtils;

import java.util.List;

public final class ChargeHistoryAdapter extends BaseAdapter {
    /** Currency label appended to prices **/
    private final String         currency;
    private       List<OrderInfo> charges;
    private       LayoutInflater inflater;

    public ChargeHistoryAdapter(Context context, List<OrderInfo> charges) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.charges = charges;
        // The currency comes from the "crncy" key of the briravik.pref preferences. When that key
        // is unset, the default_currency string is used.
        SharedPreferences pref = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
        this.currency = pref.getString("crncy", context.getString(R.string.default_currency));
    }

    @Override
    public final int getCount() {
        return this.charges.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.charges.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ChargeViewHolder holder;
        // A new row is inflated, and its holder stored as the tag, only when no recycled view is
        // given. Otherwise the holder is taken back from the recycled view's tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_charge, parent, false);
            holder = new ChargeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChargeViewHolder) convertView.getTag();
        }
        OrderInfo orderInfo = this.charges.get(position);
        String price = "";
        try {
            // The price string is parsed as an integer and then rewritten in Persian digits, so
            // leading zeros are dropped; for example, "0500" becomes 500. A null or non-numeric
            // price leaves price empty, and the row then shows only the currency.
            price = NumberFormatUtils.toPersianDigits(String.valueOf(Integer.valueOf(orderInfo.orderPrice).intValue()));
        } catch (Exception e) {
            /* Ignored */
        }
        holder.priceView.setText(price + " " + this.currency);
        holder.timeView.setText(orderInfo.orderTime);
        // service_type and purchase_id are format strings that take the order title and the order
        // id.
        holder.typeView.setText(parent.getContext().getString(R.string.service_type, orderInfo.orderTitle));
        holder.orderIdView.setText(parent.getContext().getString(R.string.purchase_id, orderInfo.orderId));
        return convertView;
    }
}
