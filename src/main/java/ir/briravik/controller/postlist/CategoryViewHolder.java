/*
 * Holds the two caption views and the inner container of the category header row, looked up once
 * when the row view is created so that each bind reuses them.
 */
package ir.briravik.controller.postlist;

import af.briravik.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CategoryViewHolder extends RecyclerView.ViewHolder {
    final TextView subs;
    final TextView postsOfCat;
    final LinearLayout root;

    public CategoryViewHolder(View itemView) {
        super(itemView);

        subs = (TextView) itemView.findViewById(R.id.subs);
        postsOfCat = (TextView) itemView.findViewById(R.id.posts_of_cat);
        root = (LinearLayout) itemView.findViewById(R.id.root);
    }
}
