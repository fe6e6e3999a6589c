/*
 * Keeps the child views of one post row, found once when the holder is created. Binding code then
 * reuses the same references for each post shown in that row instead of searching the view tree on
 * every bind.
 */
package ir.briravik.controller.postlist;

import af.briravik.R;

import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PostViewHolder extends ViewHolder {
    final TextView title;
    final TextView date;
    final TextView place;
    final TextView priceView;
    final ImageView image;
    final View selector;

    final LinearLayout actions;
    final ImageView action1;
    final ImageView action2;
    final ImageView action3;

    final ImageView hasChat;

    /**
     * Each lookup searches the inflated row view, and findViewById leaves a field null if the
     * layout lacks that id.
     */
    public PostViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        date = (TextView) view.findViewById(R.id.date);
        place = (TextView) view.findViewById(R.id.place);
        priceView = (TextView) view.findViewById(R.id.price);
        image = (ImageView) view.findViewById(R.id.image);
        actions = (LinearLayout) view.findViewById(R.id.actions);
        action1 = (ImageView) view.findViewById(R.id.action1);
        action2 = (ImageView) view.findViewById(R.id.action2);
        action3 = (ImageView) view.findViewById(R.id.action3);
        hasChat = (ImageView) view.findViewById(R.id.has_chat);
        selector = view.findViewById(R.id.selector);
    }
}
