/*
 * Base for post list adapters: it holds the shown posts in items, with postsByToken for lookup by
 * token, and tracks a loading flag that startLoading sets and both RequestCallback methods clear.
 * Construction tells the list controller to show its loading view and computes a column width from
 * screen width, margins and column count. Every view type inflates the same post item layout into
 * a PostViewHolder; binding is left to subclasses.
 */
package ir.briravik.controller.postlist;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import ir.briravik.app.BriravikApp;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.post.Post;
import ir.briravik.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PostListAdapter extends Adapter implements RequestCallback {

    protected final Activity activity;
    protected final Context context;
    /**
     * Display order of posts; getItemCount and every position refer to this list, and subclasses
     * keep postsByToken in step with it.
     */
    protected final ArrayList<Post> items = new ArrayList<Post>();
    protected final HashMap<String, Post> postsByToken = new HashMap<String, Post>();
    protected final BaseListController callback;
    protected boolean loading = false;
    protected boolean finished = false;
    protected final int imagePadding;
    protected int columnWidth;
    protected String source = "post_list";
    protected long timestamp = 0;

    public PostListAdapter(Activity activity, BaseListController listener) {
        this.activity = activity;
        this.context = BriravikApp.getInstance();
        this.callback = listener;
        imagePadding =
                (int) context.getResources().getDimension(R.dimen.post_list_image_padding);
        listener.showLoading();

        // Example: a 1080 px screen, a 16 px margin, 30 px from dpToPx(10) and 2 columns give
        // (1080 - 62) / 2 = 509 px; integer division drops any remainder.
        int allPaddings = activity.getResources().getDimensionPixelSize(R.dimen.post_list_margin) * 2 + DeviceInfo.dpToPx(10.0F);
        int nColumns = activity.getResources().getInteger(R.integer.post_list_columns);
        columnWidth = (activity.getResources().getDisplayMetrics().widthPixels - allPaddings) / nColumns;
    }

    public void startLoading() {
        loading = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final Post getItem(int position) {
        // A position at or past the end gives null; a negative position still throws from
        // ArrayList.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public void onSuccess(ApiMethod type, Object response) {
        // Subclasses that override this must call it, or the flag stays set.
        loading = false;
    }

    @Override
    public void onFailure(ApiMethod type, VolleyError errorResponse) {
        loading = false;
    }

    public final boolean isLoading() {
        return loading;
    }

    /**
     * Uses the same formula as the constructor, reading the values from the given Resources.
     */
    public final void updateColumnWidth(Resources resources) {
        int allPaddings = resources.getDimensionPixelSize(R.dimen.post_list_margin) * 2 + DeviceInfo.dpToPx(10.0F);
        int nColumns = resources.getInteger(R.integer.post_list_columns);
        columnWidth = (resources.getDisplayMetrics().widthPixels - allPaddings) / nColumns;
    }

    public final void setSource(String newSource) {
        this.source = newSource;
    }

    public boolean isFinished() {
        return finished;
    }
}
