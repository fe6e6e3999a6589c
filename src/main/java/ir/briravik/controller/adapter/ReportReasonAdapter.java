/*
 * Builds a list of report reasons from server JSON and shows their labels. getItem hands back the
 * matching id for the chosen row.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportReasonAdapter extends BaseAdapter {
    private List<ReportReason> reasons = new ArrayList<>();
    private LayoutInflater     inflater;

    public ReportReasonAdapter(Context context, JSONObject reasonsJson) {
        this.inflater = LayoutInflater.from(context);
        // Expects "reasons" to be an array of two-element arrays, with the id first and the label
        // second. For example, [["r1","Label"]] gives one row labelled Label with id r1.
        JSONArray jsonArray = reasonsJson.optJSONArray("reasons");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray reasonArray = jsonArray.optJSONArray(i);
            this.reasons.add(new ReportReason(this, reasonArray.optString(1), reasonArray.optString(0)));
        }
    }

    @Override
    public final int getCount() {
        return this.reasons.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the reason id, not the ReportReason object or its label.
        return this.reasons.get(position).id;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView item = (TextView) this.inflater.inflate(R.layout.item_report, parent, false);
        item.setText(this.reasons.get(position).label);
        return item;
    }
}
