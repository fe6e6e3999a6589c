/*
 * Lists places from PlaceDataSource, marking those within range with a "you are here" label and
 * badging places flagged new in their JSON. The adapter registers itself as the data source's
 * item-select listener, and each callback redraws the rows through the handler. Searching goes
 * through CityFilter, which rebuilds the list with buildCityList and replaces the cities field.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ir.briravik.controller.listeners.ItemSelectListener;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.c.location.Place;

import java.util.ArrayList;
import java.util.List;

public final class CityAdapter extends BaseAdapter implements Filterable, ItemSelectListener {
    /**
     * Replaced by CityFilter.publishResults, so after filtering it holds only the matching places.
     */
    public List<Place> cities;
    private final LayoutInflater inflater;
    /**
     * Created on the constructing thread, so that thread needs a Looper, and redraws from
     * onItemSelected run on it.
     */
    private final Handler handler = new Handler();
    private final PlaceDataSource repository;
    private final Spannable newBadge;
    private Filter filter;

    public CityAdapter(final Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.repository = PlaceDataSource.initWithListener(this);

        final String text = activity.getResources().getString(R.string.new_span);
        newBadge = new SpannableString(text);
        // The badge is built once and colored red over its whole length. The same Spannable is
        // appended to every new place's row.
        newBadge.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        cities = buildCityList();
    }

    /**
     * Rebuilds from the data source on each call. It sets each place's selected flag from
     * isWithinRange, which changes the shared Place objects.
     */
    final List<Place> buildCityList() {
        final List<Place> cityList = new ArrayList<>();
        // orderedIds fixes the display order, and the same index i is what isWithinRange tests.
        for (int i = 0; i < repository.getPlaceCount(); i++) {
            final Place info = repository.placesById.get(repository.orderedIds[i]);
            info.selected = repository.isWithinRange(i);
            cityList.add(info);
        }
        return cityList;
    }

    @Override
    public final int getCount() {
        return cities.size();
    }

    @Override
    public final Object getItem(final int position) {
        return cities.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return cities.get(position).getId();
    }

    @Override
    public final View getView(final int position, View convertView,
                              final ViewGroup parent) {
        if (position >= getCount()) {
            return null;
        }
        final CityViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_city, parent, false);
            holder = new CityViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.city_name);
            holder.youAreHereView = (TextView) convertView.findViewById(R.id.you_are_here);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        final Place info = cities.get(position);
        holder.nameView.setText(info.getName());
        // Places whose JSON lacks a "new" key get no badge.
        if (info.json.optBoolean("new", false)) {
            holder.nameView.append(" ");
            holder.nameView.append(newBadge);
        }

        if (info.selected) {
            holder.youAreHereView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the row's layout.
            holder.youAreHereView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public final void onItemSelected() {
        // Posting to the handler runs notifyDataSetChanged on the adapter's thread, whichever
        // thread the data source calls from. The cities list itself is not rebuilt here.
        this.handler.post(new Runnable() {
            public final void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public final Filter getFilter() {
        // The filter is created on first request and reused after that.
        if (filter == null) {
            filter = new CityFilter(this);
        }
        return filter;
    }

}
