/*
 * Holds the loading row inflated by the paged adapter; nothing is bound to it.
 */
package ir.briravik.controller.postlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressViewHolder(View v) {
        super(v);
    }
}
