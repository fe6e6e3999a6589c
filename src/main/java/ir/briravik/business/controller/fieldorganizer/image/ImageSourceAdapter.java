/*
 * Binds photo source entries, each an icon and a title, into rows of the image source chooser,
 * reusing a recycled row view when one is passed in. The host reference is only stored here.
 */
package ir.briravik.business.controller.fieldorganizer.image;

import af.briravik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class is adapter for image source chooser.
 */
public final class ImageSourceAdapter extends ArrayAdapter<PhotoSourceItem> {
    final ImagePickerHost host;
    private ArrayList<PhotoSourceItem> items;
    private LayoutInflater inflater;

     ImageSourceAdapter(ImagePickerHost host, Context context, ArrayList<PhotoSourceItem> items) {
        super(context, R.layout.view_crop_selector, items);
        this.host = host;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.view_crop_selector, null);
        }
        PhotoSourceItem item = items.get(position);
        // A null item gives a null view rather than a row.
        if(item != null) {
            ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            iconView.setImageDrawable(item.icon);
            TextView titleView = (TextView) convertView.findViewById(R.id.tv_name);
            titleView.setText(item.title);
            return convertView;
        }
        else return null;
    }
}
