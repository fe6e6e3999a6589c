/*
 * Wraps ArrayAdapter with the platform simple_spinner_item layout. It applies the default font to
 * the selected view and to each drop-down row after the superclass has built and filled them. Both
 * overrides cast the superclass's view to TextView.
 */
package ir.briravik.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.briravik.util.FontUtils;

import java.util.List;

public final class SpinnerStyleAdapter<T> extends ArrayAdapter<T> {
    public SpinnerStyleAdapter(Context context, List<T> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        FontUtils.applyDefaultFont(textView);
        return textView;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        FontUtils.applyDefaultFont(textView);
        return textView;
    }
}
