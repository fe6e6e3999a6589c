/*
 * Holds a city row's name and "you are here" views for reuse.
 */
package ir.briravik.controller.adapter;

import android.widget.TextView;

public final class CityViewHolder {
    TextView nameView;
    TextView youAreHereView;

    public CityViewHolder() {
    }
}
