/*
 * Makes item 0 span the whole row in non-search lists whose category id is non-zero; for example,
 * with two columns item 0 gets span 2 and every other item 1.
 */
package ir.briravik.app.fragment;

import android.support.v7.widget.GridLayoutManager;

import ir.briravik.post.PostListType;

final class PostListSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final PostListFragment owner;
    final int spanCount;

    PostListSpanLookup(PostListFragment fragment, int spanCount) {
        owner = fragment;
        this.spanCount = spanCount;
    }

    @Override
    public final int getSpanSize(int position) {
        return (owner.category.getId() != 0) && (position == 0) && (owner.listKind != PostListType.SEARCH_LIST) ? spanCount : 1;
    }
}
