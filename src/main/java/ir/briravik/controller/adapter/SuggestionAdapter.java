/*
 * Shows search suggestions as dropdown rows, each formatting the City's name into a string
 * template given at construction. Its filter calls searchSuggestions, which sends the query and
 * the stored city to the search-suggestion API method. The returned suggested_cat array becomes a
 * list of City objects. publishResults swaps that list in only when something came back.
 */
package ir.briravik.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.post.City;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.c.location.Place;
import ir.briravik.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Adapter class for query suggestion feature in search.
 */
public final class SuggestionAdapter extends BaseAdapter implements Filterable {
    /**
     * Replaced as a whole by publishResults. It starts empty, so getCount is zero before any
     * search.
     */
    List<City> suggestions = new ArrayList();
    private final Context context;
    private final int templateResId;

    public SuggestionAdapter(final Context context, final int templateResId) {
        this.context = context;
        this.templateResId = templateResId;
    }

    public final int getCount() {
        return suggestions.size();
    }

    public final Object getItem(final int position) {
        return getSuggestion(position);
    }

    private City getSuggestion(final int position) {
        return suggestions.get(position);
    }

    public final long getItemId(final int position) {
        // The id is the position, so it does not identify a suggestion across result changes.
        return position;
    }

    public final View getView(final int position, View convertView,
                              final ViewGroup parent) {
        // Rows are recycled when one is given, and only the text is set again.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(context.getString(templateResId, getSuggestion(position).cityName));
        FontUtils.applyDefaultFont(convertView);

        return convertView;
    }

    public final Filter getFilter() {
        // A new Filter is returned on every call.
        return new Filter() {
            protected final FilterResults performFiltering(final CharSequence query) {
                FilterResults filterResults = new FilterResults();
                // A null query leaves count at 0 and values unset, so no request is made.
                if (query != null) {
                    final List<City> json = searchSuggestions(query.toString());
                    filterResults.values = json;
                    filterResults.count = json.size();
                }
                return filterResults;
            }

            protected final void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
                // Zero results invalidate the list without replacing it, so the earlier
                // suggestions stay in suggestions.
                if (filterResults != null && filterResults.count > 0) {
                    suggestions = (List) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    static List<City> searchSuggestions(final String query) {
        final List<City> suggestList = new ArrayList();
        try {
            final JSONArray args = new JSONArray();
            // The request arguments are a JSON array of two filters: the query text, and the
            // stored city's id keyed by its level.
            args.put(FieldOrganizer.toJSONObject("query", FilterOperator.EQUAL, query));
            final Place storedCity = PlaceDataSource.getInstance().getStoredCity();
            args.put(FieldOrganizer.toJSONObject(storedCity.getLevel(), FilterOperator.EQUAL, Integer.valueOf(storedCity.getId())));
            final JsonRpcRequest request = new JsonRpcRequest(ApiMethod.SEARCH_SUGGESTION, null, new Object[]{args});
            // execute returns the response object directly, so this method blocks until the server
            // answers. That is acceptable because it is called from performFiltering.
            JSONArray suggestions = ApiClient.getInstance().execute(request).getJSONArray("suggested_cat");
            // Any exception, including one thrown partway through this loop, ends the method with
            // the cities added so far.
            for (int i = 0; i < suggestions.length(); i++) {
                suggestList.add(new City(suggestions.getJSONObject(i)));
            }
        } catch (Exception e) {
            // a failed request leaves the list empty
        }
        return suggestList;
    }
}
