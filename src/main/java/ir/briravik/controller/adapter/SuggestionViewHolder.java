/*
 * Keeps a suggestion row's title view and forwards taps on the whole row to the owning adapter's
 * itemClickListener, if one is set. The call passes a null parent, the tapped view, the adapter
 * position and the view's id.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.TextView;

final class SuggestionViewHolder extends ViewHolder implements View.OnClickListener {
    TextView titleView;
    final SearchSuggestionAdapter owner;

    SuggestionViewHolder(SearchSuggestionAdapter owner, View root) {
        super(root);
        this.owner = owner;
        titleView = (TextView) root.findViewById(R.id.suggestion_title);
        root.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }
    }
}
