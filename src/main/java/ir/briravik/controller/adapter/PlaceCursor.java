/*
 * Lists the child places of a parent place that match a query, and tracks which ones are picked in
 * one of two modes: multi-select with check boxes, or single-select with a done icon. Selection is
 * stored by place id in a SparseBooleanArray rather than by position, so it stays correct when
 * moveSelectedToTop reorders the items. The data source is created with this adapter as its
 * listener, and onItemSelected refreshes the list when the source fires.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.briravik.controller.listeners.ItemSelectListener;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.c.location.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class PlaceCursor extends BaseAdapter implements ItemSelectListener {
    private final LayoutInflater inflater;
    public final PlaceDataSource dataSource;
    private List<Place> items;
    public final Place parent;
    public int selectedPosition = -1;
    private SparseBooleanArray selectedStates = new SparseBooleanArray();
    private boolean singleSelect;

    public PlaceCursor(Context context, final Place cityId, final String query) {
        this.parent = cityId;
        this.inflater = LayoutInflater.from(context);
        this.dataSource = PlaceDataSource.initWithListener(this);
        this.items = this.dataSource.searchChildren(this.parent, query);
    }

    /**
     * Preselects the given ids, if any. singleSelect decides whether rows show check boxes or the
     * done icon.
     */
    public PlaceCursor(Context context, final Place cityId, final String query,
          List<Integer> selected, boolean singleSelect) {
        this(context, cityId, query);
        if (selected != null) {
            for (int id : selected) {
                this.selectedStates.put(id, true);
            }
        }
        this.singleSelect = singleSelect;
    }


    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    public final Place getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Item ids are place ids, not positions.
        return this.items.get(position).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        // A position at or past the end returns null instead of a row.
        if (position < this.getCount()) {
            v = convertView;
            CityHolder holder;
            if (v == null) {
                // The row is inflated with a null parent, so the layout params from the row XML
                // root are not applied.
                v = this.inflater.inflate(R.layout.item_venture, null);
                holder = new CityHolder(v);
                v.setTag(holder);
            } else {
                holder = (CityHolder) v.getTag();
            }
            holder.cityName.setText(this.items.get(position).getName());
            // In multi-select mode the check box shows the state. In single-select mode the check
            // box is hidden and the done icon appears only on selected places.
            if (!this.singleSelect) {
                holder.checkBox.setChecked(isSelected(position));
            } else {
                final int visibility = isSelected(position) ? View.VISIBLE : View.INVISIBLE;
                holder.doneIcon.setVisibility(visibility);
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    private boolean isSelected(int position) {
        Place item = this.getItemAt(position);
        return this.selectedStates.get(item.getId(), false);
    }

    public final void toggleSelection(int position) {
        Place item = this.getItemAt(position);
        // Single-select clears every other id before marking this one, so tapping an already
        // selected place keeps it selected. Multi-select flips the flag; for example, a checked
        // place becomes unchecked.
        if (this.singleSelect) {
            this.selectedStates.clear();
            this.selectedStates.put(item.getId(), true);
        } else {
            this.selectedStates.put(item.getId(), !isSelected(position));
        }
        this.notifyDataSetChanged();
    }

    /**
     * Only ids whose flag is true are returned, because unchecking leaves a false entry behind.
     * The result is sorted ascending; for example, {7:true, 3:true, 5:false} gives [3, 7].
     */
    public final ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < this.selectedStates.size(); i++) {
            int key = this.selectedStates.keyAt(i);
            if (this.selectedStates.get(key, false)) {
                selectedIds.add(key);
            }
        }
        Collections.sort(selectedIds);
        return selectedIds;
    }

    /**
     * Pulls the selected places out in their current order and reinserts them at the front,
     * keeping the rest in order. For example, [A, B*, C, D*] becomes [B, D, A, C]. Lists with
     * fewer than two items are left unchanged, and this method does not call notifyDataSetChanged.
     */
    public final void moveSelectedToTop() {
        if (this.getCount() < 2) return;
        List<Place> selected = new ArrayList<>();
        Iterator<Place> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Place loc = iterator.next();
            if (this.selectedStates.get(loc.getId(), false)) {
                selected.add(loc);
                iterator.remove();
            }
        }
        this.items.addAll(0, selected);
    }

    /**
     * Refreshes the list when the data source notifies a change.
     */
    @Override
    public final void onItemSelected() {
        notifyDataSetChanged();
    }
}
