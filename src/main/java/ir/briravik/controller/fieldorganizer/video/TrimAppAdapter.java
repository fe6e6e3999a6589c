/*
 * Adapter that shows a list of options as rows of an icon and a name. It inflates
 * view_crop_selector and fills iv_icon and tv_name from each option's icon and label. It keeps the
 * same list it hands to ArrayAdapter, so getView reads each row from that list by position. It
 * also holds a TrimLauncher reference, which getView does not use.
 */
package ir.briravik.controller.fieldorganizer.video;

import af.briravik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class TrimAppAdapter extends ArrayAdapter<TrimAppOption> {
    private ArrayList<TrimAppOption> options;
    final TrimLauncher launcher;
    private LayoutInflater inflater;

    /**
     * The byte argument is ignored; this constructor only forwards to the private one, passing the
     * raw list through unchecked.
     */
    TrimAppAdapter(TrimLauncher trimLauncher, Context context, ArrayList arrayList, byte ignored) {
        this(trimLauncher, context, arrayList);
    }

    private TrimAppAdapter(TrimLauncher trimLauncher, Context context, ArrayList<TrimAppOption> arrayList) {
        super(context, R.layout.view_crop_selector, arrayList);
        this.launcher = trimLauncher;
        this.options = arrayList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A supplied row view is reused; a new one is inflated without a parent only when none is
        // given.
        if (view == null) {
            view = this.inflater.inflate(R.layout.view_crop_selector, null);
        }
        TrimAppOption trimAppOption = this.options.get(position);
        if (trimAppOption != null) {
            ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(trimAppOption.icon);
            ((TextView) view.findViewById(R.id.tv_name)).setText(trimAppOption.label);
        } else {
            // A null entry in the list yields a null row rather than a blank one.
            view = null;
        }
        return view;
    }
}
