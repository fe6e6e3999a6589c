/*
 * Shows search suggestions in a RecyclerView, rendering each ListIndicator's displayText as HTML
 * in a SuggestionViewHolder. Callers fill the public suggestions list and set itemClickListener,
 * and the holder forwards each click with its adapter position.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ir.briravik.post.ListIndicator;
import ir.briravik.util.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

public final class SearchSuggestionAdapter extends Adapter {
    public List<ListIndicator> suggestions = new ArrayList<>();
    public AdapterView.OnItemClickListener itemClickListener;
    private int itemLayoutId = R.layout.item_suggestion_vertical;

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new SuggestionViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        final SuggestionViewHolder vh = (SuggestionViewHolder) holder;
        final ListIndicator li = getSuggestion(position);
        vh.titleView.setText(HtmlUtils.fromHtmlCompat(li.displayText));
    }

    @Override
    public final int getItemCount() {
        return this.suggestions.size();
    }

    /**
     * Returns null for a position not below the list size instead of throwing.
     */
    public final ListIndicator getSuggestion(int position) {
        ListIndicator li = null;
        if (position < getItemCount()) {
            li = this.suggestions.get(position);
        }
        return li;
    }
}
