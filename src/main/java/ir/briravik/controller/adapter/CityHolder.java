/*
 * Looks up a city row's name text, checkbox and done icon once from the inflated row view, and
 * keeps them in package-visible fields for the adapter to reuse.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds references to the views of a city list item.
 */
public final class CityHolder {
    CityHolder(View convertView) {
        cityName = (TextView) convertView.findViewById(R.id.city_name);
        checkBox = (CheckBox) convertView.findViewById(R.id.city_checkbox);
        doneIcon = (ImageView) convertView.findViewById(R.id.city_done_icon);
    }

    TextView cityName;
    CheckBox checkBox;
    ImageView doneIcon;
}
