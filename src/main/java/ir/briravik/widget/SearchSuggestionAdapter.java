package ir.briravik.widget;

import af.briravik.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.briravik.post.ListIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestion rows of SearchView: each shows a suggestion's display text and reports a tap by
 * its position.
 */
public final class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public List<ListIndicator> suggestions = new ArrayList<ListIndicator>();
    public OnItemClickListener itemClickListener;

    public ListIndicator getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_suggestion, parent, false);
        return new SuggestionHolder(view);
    }

    @Override
    public void onBindViewHolder(SuggestionHolder holder, int position) {
        holder.text.setText(getItem(position).displayText);
    }

    final class SuggestionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView text;

        SuggestionHolder(TextView view) {
            super(view);
            text = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(position);
            }
        }
    }
}
