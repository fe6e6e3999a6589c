/*
 * Filters CityAdapter's places by name. performFiltering rebuilds the full list from the data
 * source and keeps the places whose name contains the query. publishResults hands that list to the
 * adapter and redraws it.
 */
package ir.briravik.controller.adapter;

import android.widget.Filter;

import ir.briravik.c.location.Place;

import java.util.ArrayList;
import java.util.List;

final class CityFilter extends Filter {
    final CityAdapter adapter;

    CityFilter(CityAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(final CharSequence query) {
        final FilterResults filterResults = new FilterResults();
        ArrayList filteredList;
        // A null or empty query returns every place.
        if ((query == null) || (query.length() == 0)) {
            filteredList = new ArrayList<>(adapter.buildCityList());
        } else {
            filteredList = new ArrayList<>();

            final List<Place> cities = adapter.buildCityList();
            for (int i = 0, len = cities.size(); i < len; i++) {
                // Matching is a case-sensitive substring test: the query "bul" keeps any name
                // containing "bul" anywhere, but not one containing only "Bul".
                if (cities.get(i).getName().contains(query)) {
                    filteredList.add(cities.get(i));
                }
            }
        }
        filterResults.values = filteredList;
        filterResults.count = filteredList.size();

        return filterResults;
    }

    @Override
    protected final void publishResults(final CharSequence constraint, final FilterResults results) {
        adapter.cities = (List<Place>) results.values;
        adapter.notifyDataSetChanged();
    }
}
