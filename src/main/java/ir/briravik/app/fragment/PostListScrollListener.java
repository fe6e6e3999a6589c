/*
 * Requests the next page from the fragment's current adapter as the grid scrolls near its end,
 * unless a load is already running or every page is loaded.
 */
package ir.briravik.app.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

final class PostListScrollListener extends RecyclerView.OnScrollListener {
    final PostListFragment fragment;
    final GridLayoutManager layoutManager;

    PostListScrollListener(PostListFragment fragment, GridLayoutManager layoutManager) {
        super();
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
        // This is the layout manager's total item count; for example, with 40 items and item 30
        // last visible, 40 <= 40 starts a load.
        int visibleItemCount = layoutManager.getItemCount();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // load the next page when the end is less than ten items away
        if (!fragment.adapter.isLoading() && !fragment.adapter.isFinished() && (visibleItemCount <= lastVisiblePosition + 10)) {
            fragment.adapter.startLoading();
        }
    }
}
