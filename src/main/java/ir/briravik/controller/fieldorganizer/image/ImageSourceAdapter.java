/*
 * Fills each chooser row with an ImageSourceItem's icon and title. It reuses convertView when one
 * is given and inflates view_crop_selector otherwise.
 */
package ir.briravik.controller.fieldorganizer.image;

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
 * Rows of the image source chooser (the crop apps that can take the picked image).
 */
public final class ImageSourceAdapter extends ArrayAdapter<ImageSourceItem> {
    /**
     * Same list passed to ArrayAdapter, so the superclass count matches the rows built here.
     */
    private ArrayList<ImageSourceItem> items;
    private LayoutInflater inflater;
    final ImagePickerHost host;

    ImageSourceAdapter(ImagePickerHost host, Context context, ArrayList<ImageSourceItem> items) {
        super(context, R.layout.view_crop_selector, items);
        this.host = host;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    final public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_crop_selector, null);
        }

        ImageSourceItem item = this.items.get(position);
        View result;
        // A null item yields a null row view instead of a filled one.
        if (item != null) {
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
            result = convertView;
        } else {
            result = null;
        }

        return result;
    }
}
