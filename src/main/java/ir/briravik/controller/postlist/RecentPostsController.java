/*
 * Drives a list of posts stored in PostStore under postListId, filling items when the store's
 * asynchronous load calls onPostsLoaded. VALIDATE_TOKENS replies name tokens to drop from items,
 * postsByToken and the store. BATCH_POST_LIST sends every stored token, stores the returned posts
 * and reloads. Row callbacks open a post on click, confirm and delete it, share it, or show its
 * contact dialog. A string reply to either request opens a captcha dialog whose confirm resends
 * the request.
 */
package ir.briravik.controller.postlist;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;

import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.analytics.EventBuilder;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.dialog.ContactDialog;
import ir.briravik.dialog.DialogCallback;
import ir.briravik.dialog.MultiButtonDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.post.ManagedPost;
import ir.briravik.post.Post;
import ir.briravik.post.FullPost;
import ir.briravik.post.PostState;
import ir.briravik.category.PostLoadCallback;
import ir.briravik.category.PostListKeys;
import ir.briravik.category.PostStore;
import ir.briravik.category.PostsCallback;
import ir.briravik.widget.BriravikToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * علاوه بر لیست آگهی‌ها قابلیت حذف هم دارد.
 */
public final class RecentPostsController extends PostListWithActionsAdapter
        implements PostsCallback, RequestCallback {
    public static int postLimit = 50;
    /**
     * Static, so every instance shares it; each store read, write and delete in this class uses
     * it.
     */
    static int postListId = PostListKeys.RECENTLY_VIEWED;

    /**
     * Without a network connection only the error view is shown, and neither the store load nor
     * the validation request starts.
     */
    public RecentPostsController(Activity activity, BaseListController controller) {
        super(activity, controller);
        if (!ApiClient.isNetworkAvailable(this.activity)) {
            callback.showNetworkError();
        } else {
            validateTokens();
        }
    }

    /**
     * Queues the store load, answered in onPostsLoaded, and sends a VALIDATE_TOKENS request with
     * the token of each post currently in items. The reply reaches onSuccess, or onStringResponse,
     * which can call this method again after a captcha.
     */
    final void validateTokens() {
        PostStore.INSTANCE.loadPostsAsync(postListId, this);
        JSONArray jsonArray = new JSONArray();
        for (Post post : items) {
            jsonArray.put(post.getToken());
        }
        final JsonRpcRequest request = new JsonRpcRequest(ApiMethod.VALIDATE_TOKENS, this, new Object[]{jsonArray});
        ApiClient.getInstance().enqueue(request);
    }

    // binds the row and opens the post when it is clicked
    @Override
    public final void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // getAdapterPosition returns -1 when the row is no longer tied to an adapter item,
                // for example during removal; skipping that case keeps items from being indexed
                // with -1.
                if (holder.getAdapterPosition() != -1) {
                    String token = items.get(holder.getAdapterPosition()).getToken();
                    final Intent intent = DeepLinkIntents.postIntent(token, null, null, "post_list");
                    // The post screen scales up from the clicked row's own bounds, from 0,0 to its
                    // width and height.
                    final ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
                    ActivityCompat.startActivity(activity, intent, options.toBundle());
                    AnalyticsManager.getInstance().track(new EventBuilder()
                            .put("post_token", token)
                            .put("post_index_in_post_list", holder.getAdapterPosition())
                            .put("source_view", "recent")
                            .setAction("action_click_post"));
                }
            }
        });
    }

    /**
     * Appends rather than replaces, so the BATCH_POST_LIST branch clears items before reloading.
     * Each post is also indexed by token so validation replies can find it.
     */
    @Override
    public final void onPostsLoaded(List<ManagedPost> posts) {
        for (ManagedPost post : posts) {
            items.add(post);
            postsByToken.put(post.getToken(), post);
        }
        notifyDataSetChanged();
        // The empty or list state is chosen after the append, so an empty load onto an already
        // filled list still shows posts.
        if (items.isEmpty()) {
            callback.showEmpty();
        } else {
            callback.showPosts();
        }
    }

    /**
     * Asks for confirmation to delete. On OK the post is deleted from the store asynchronously,
     * removed from items, and its row at position is animated out; No only dismisses the dialog.
     */
    @Override
    public final void onPostChanged(final int position, final ManagedPost post) {
        new MultiButtonDialog(activity,
                R.string.dialog_delete_post,
                context.getString(R.string.dialog_delete_recent),
                R.string.ok,
                R.string.no, true) {

            @Override
            public final void onPositive() {
                PostStore.INSTANCE.deletePostAsync(post.getToken(), postListId, null);
                items.remove(post);
                RecentPostsController.this.notifyItemRemoved(position);
                dialog.dismiss();
            }

            @Override
            public final void onNeutral() { }

            @Override
            public final void onNegative() {
                dialog.dismiss();
            }
        }.show();
    }

    /**
     * Shares the post as plain text through the system chooser. Subject and body both start with
     * the same title string, and the body adds the post URL on a new line.
     */
    @Override
    public final void onPostAdded(ManagedPost post) {
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_post_subject_, post.getTitle()));
		sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_post_subject_, post.getTitle()) +
				"\n" + post.getPostUrl());
		activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_post_title)));
    }

    /**
     * Reads the full post back from the store to show its contact dialog. When the post is not
     * stored, the toast is post_send_post_not_found while online and network_unavailable
     * otherwise.
     */
    @Override
    public final void onPostRemoved(ManagedPost post) {
        PostStore.INSTANCE.loadPostAsync(post.getToken(), postListId, new PostLoadCallback() {
            @Override
            public final void onPostLoaded(FullPost storedPost) {
                new ContactDialog(activity, storedPost, "post_list").show();
            }

            @Override
            public final void onPostMissing() {
                if (ApiClient.isNetworkAvailable(activity)) {
                    BriravikToast.show(activity, R.string.post_send_post_not_found);
                } else {
                    BriravikToast.show(activity, R.string.network_unavailable);
                }
            }
        });
    }

    @Override
    public final void onSuccess(ApiMethod method, Object response) {
        super.onSuccess(method, response);
        if (method == ApiMethod.VALIDATE_TOKENS) {
            try {
                // "list" holds the tokens to drop. A token not in postsByToken yields null, so
                // items loses nothing for it, though the store delete is still queued. A JSON
                // error only prints and leaves the list as it was.
                JSONArray jsonArray = ((JSONObject) response).getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String token = jsonArray.getString(i);
                    Post post = postsByToken.remove(token);
                    items.remove(post);
                    PostStore.INSTANCE.deletePostAsync(token, postListId, null);
                }
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (method == ApiMethod.BATCH_POST_LIST) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                JSONArray postList = jsonObject.getJSONArray("post_list");
                for (int i = 0; i < postList.length(); i++) {
                    JSONObject post = postList.getJSONObject(i);
                    // Each post object is marked PUBLISHED, with null as the second argument, and
                    // queued for insertion under postListId.
                    FullPost p = new FullPost(activity,
                            FullPost.putTokenAndSource(post,
                                    null,
                                    PostState.PUBLISHED));
                    PostStore.INSTANCE.insertPostsAsync(p, postListId, null);
                }

                for (String token : PostStore.loadTokens(postListId)) {
                    PostStore.INSTANCE.deletePostAsync(token, postListId, null);
                }
                // Cleared before the reload because onPostsLoaded appends; any exception in this
                // branch is only printed.
                items.clear();
                PostStore.INSTANCE.loadPostsAsync(postListId, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onFailure(ApiMethod method, VolleyError volleyError) {
        // After the superclass handling, this only adds a log line naming the method.
        super.onFailure(method, volleyError);
        Log.e(this.getClass().getSimpleName(), "onErrorResponse() :: type=" + method, volleyError);
    }

    @Override
    public final void onStringResponse(final ApiMethod method, String message) {
        // Only string replies to the two list requests are handled, and both are treated as a
        // captcha challenge. Confirming resends the same kind of request; cancelling finishes the
        // activity.
        if (method == ApiMethod.VALIDATE_TOKENS || method == ApiMethod.BATCH_POST_LIST) {
            CaptchaDialog dialog = new CaptchaDialog(activity, message);
            dialog.callback = new DialogCallback() {
                @Override public final void onConfirm() {
                    if (method == ApiMethod.VALIDATE_TOKENS) {
                        validateTokens();
                    } else {
                        requestPostList();
                    }
                }
                @Override public final void onCancel() {
                    activity.finish();
                }
            };
            dialog.show();
        }
    }

    /**
     * Sends every token stored under postListId in one BATCH_POST_LIST request, answered in
     * onSuccess. With nothing stored, an empty array is still sent.
     */
    public final void requestPostList() {
        ArrayList<String> tokens = PostStore.loadTokens(postListId);
        JSONArray jsonArray = new JSONArray();
        for (String token : tokens) {
            jsonArray.put(token);
        }
        final JsonRpcRequest request = new JsonRpcRequest(ApiMethod.BATCH_POST_LIST, this, new Object[]{jsonArray});
        ApiClient.getInstance().enqueue(request);
    }

}
