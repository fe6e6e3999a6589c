/*
 * Shows the stored bookmark list, filtered by an owner category, with open, delete, share and
 * contact actions on each row. The constructor either loads posts from PostStore, whose
 * onPostsLoaded callback fills items, or, when PostStore reports the bookmark data incomplete,
 * first fetches the saved tokens' posts with a BATCH_POST_LIST request, stores them and then
 * loads. While tokensValidated is false, each load sends the shown tokens to VALIDATE_TOKENS, and
 * tokens in the reply's "list" are dropped from the adapter and the store. The flag is set only
 * after a batch reply, so the reload that follows goes straight to the empty or content view. A
 * string reply to either request shows a captcha whose confirmation retries that request.
 */
package ir.briravik.controller.postlist;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.util.Log;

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
import ir.briravik.post.Category;
import ir.briravik.post.ManagedPost;
import ir.briravik.post.Post;
import ir.briravik.post.FullPost;
import ir.briravik.post.PostState;
import ir.briravik.category.CategoryRepository;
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

public final class BookmarkAdapter extends PostListWithActionsAdapter implements PostsCallback, RequestCallback {

    /**
     * Store key for the bookmark list, passed to every PostStore call in this class; it is static
     * and package-visible, so all instances share it.
     */
    static int bookmarkListId = PostListKeys.BOOKMARKS;
    /**
     * False until a BATCH_POST_LIST reply is handled; while false, each onPostsLoaded sends the
     * shown tokens for validation instead of refreshing the view directly.
     */
    private boolean tokensValidated = false;
    /**
     * Category id used to filter items: if it equals the root category's id every post is kept,
     * otherwise only posts in exactly that category.
     */
    private int ownerType;

    /**
     * Distinct categories of all loaded posts, collected regardless of the ownerType filter; this
     * class only adds to it, so it grows across reloads.
     */
    public List<Category> categories;

    @Override
    public final void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A value of -1 means no position; the token is read at the current position,
                // while the analytics index is the position captured when the row was bound.
                if (holder.getAdapterPosition() != -1) {
                    String token = items.get(holder.getAdapterPosition()).getToken();
                    Intent intent = DeepLinkIntents.postIntent(token, null, null, "bookmark");
                    Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(
                            view, 0, 0, view.getWidth(), view.getHeight()).toBundle();

                    ActivityCompat.startActivityForResult(activity, intent, 2781, bundle);

                    AnalyticsManager.getInstance().track(new EventBuilder()
                            .put("post_token", token).put("post_index_in_post_list", Integer.valueOf(position))
                            .put("source_view", "bookmark").setAction("action_click_post"));
                }
            }
        });
    }

    /**
     * Start load bookmark data from loadPostsAsync
     */
    public final void registerListener() {
        // The result arrives in onPostsLoaded.
        PostStore.INSTANCE.loadPostsAsync(bookmarkListId, this /*PostsCallback*/);
    }

    @Override
    public final void onPostsLoaded(List<ManagedPost> posts) {
        // Only items is cleared; postsByToken keeps entries from earlier loads, and tokens loaded
        // again overwrite their old entries.
        items.clear();
        Category root = CategoryRepository.getInstance().rootCategory;
        JSONArray tokenArray = new JSONArray();
        for (ManagedPost post : posts) {
            if (ownerType == root.getId() || post.category.getId() == ownerType) {
                items.add(post);
                postsByToken.put(post.getToken(), post);
                tokenArray.put(post.getToken());
            }

            // contains uses Category equality, which decides what counts as a duplicate.
            if (!categories.contains(post.category)) {
                categories.add(post.category);
            }
        }

        // The reply is handled in onSuccess, which removes the rejected tokens and then refreshes
        // the empty or content view; a request is sent even when no post passed the filter.
        if (!tokensValidated) {
            JsonRpcRequest request = new JsonRpcRequest(ApiMethod.VALIDATE_TOKENS, this, new Object[]{tokenArray});
            ApiClient.getInstance().enqueue(request);
        } else {
            refreshEmptyState();
        }
    }

    /**
     * notifyDataSetChanged runs first so the list is current whichever view the controller then
     * shows.
     */
    private void refreshEmptyState() {
        notifyDataSetChanged();
        if (items.isEmpty()) {
            callback.showEmpty();
        } else {
            callback.showContent();
        }
    }

    /**
     * The parent constructor has already called showLoading; this then picks one of three starts:
     * with no network it shows the network message and loads nothing, with incomplete bookmark
     * data it restores from the server, and otherwise it loads the stored posts.
     */
    public BookmarkAdapter(Activity activity, BaseListController listener, int ownerType) {
        super(activity, listener);

        this.ownerType = ownerType;
        // Must exist before onPostsLoaded runs, because that method adds to it without a null
        // check.
        categories = new ArrayList<Category>();

        if (!ApiClient.isNetworkAvailable(activity)) {
            listener.showNetworkUnavailable();
        } else {
            if (!PostStore.isDataComplete(bookmarkListId)) {
                BriravikToast.show(context, context.getResources().getString(R.string.restoring_posts));
                requestPostList();
            } else {
                registerListener();
            }
        }
    }

    /**
     * Sends every token saved under the bookmark key in one BATCH_POST_LIST request; a JSON reply
     * goes to onSuccess, and a string reply goes to onStringResponse, which shows a captcha.
     */
    public final void requestPostList() {
        ArrayList<String> tokens = PostStore.loadTokens(bookmarkListId);
        JSONArray jsonArray = new JSONArray();
        for (String token : tokens) {
            jsonArray.put(token);
        }

        JsonRpcRequest request = new JsonRpcRequest(ApiMethod.BATCH_POST_LIST, this, new Object[]{jsonArray});
        ApiClient.getInstance().enqueue(request);
    }

    @Override
    public final void onPostChanged(final int position, final ManagedPost post) {

        MultiButtonDialog dialog = new MultiButtonDialog(activity, R.string.dialog_delete_post,
                context.getString(R.string.dialog_delete_bookmark_message),
                R.string.ok, R.string.no, true) {
            @Override
            public final void onPositive() {
                PostStore.INSTANCE.deletePostAsync(post.getToken(), bookmarkListId, null);
                // Removes by object, so the position passed in must still belong to this post for
                // notifyItemRemoved to animate the right row.
                BookmarkAdapter.super.items.remove(post);
                BookmarkAdapter.this.notifyItemRemoved(position);
                dialog.dismiss();

            }

            @Override
            public final void onNeutral() {
            }

            @Override
            public final void onNegative() {
                dialog.dismiss();
            }
        };

        dialog.show();
    }

    @Override
    public final void onPostAdded(ManagedPost item) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.share_post_subject_, item.getTitle()));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.share_post_subject_, item.getTitle()) + "\n" + item.getPostUrl());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_post_title)));
    }

    @Override
    public final void onPostRemoved(final ManagedPost post) {
        PostLoadCallback callback = new PostLoadCallback() {

            @Override
            public final void onPostLoaded(FullPost loadedPost) {
                ContactDialog contactDialog = new ContactDialog(activity, loadedPost, "bookmark");
                contactDialog.show();
            }

            @Override
            public final void onPostMissing() {
                // Checks connectivity at this moment to tell the user whether the post is gone or
                // the device is offline.
                if (ApiClient.isNetworkAvailable(activity)) {
                    BriravikToast.show(activity, R.string.post_send_post_not_found);
                } else {
                    BriravikToast.show(activity, R.string.network_unavailable);
                }
            }
        };
        PostStore.INSTANCE.loadPostAsync(post.getToken(), bookmarkListId, callback);
    }

    @Override
    public final void onSuccess(ApiMethod type, Object response) {
        // The parent call clears the loading flag before either reply is handled.
        super.onSuccess(type, response);
        if (type == ApiMethod.VALIDATE_TOKENS) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                // Each token in "list" is taken out of postsByToken, items and the store, and the
                // view is refreshed once after the loop.
                JSONArray rejectedArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < rejectedArray.length(); i++) {
                    String token = rejectedArray.getString(i);
                    Post item = postsByToken.remove(token);
                    super.items.remove(item);
                    PostStore.INSTANCE.deletePostAsync(token, bookmarkListId, null);
                }
                refreshEmptyState();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (type == ApiMethod.BATCH_POST_LIST) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                // Each entry in "post_list" is stored as a published FullPost; the store calls are
                // asynchronous and pass no callback.
                JSONArray jsonArray = jsonObject.getJSONArray("post_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonPost = jsonArray.getJSONObject(i);
                    FullPost post = new FullPost(activity,
                            FullPost.putTokenAndSource(jsonPost, null, PostState.PUBLISHED));
                    PostStore.INSTANCE.insertPostsAsync(post, bookmarkListId, null);
                }
                // Each token that loadTokens returns at this point is then passed to
                // deletePostAsync.
                ArrayList<String> tokens = PostStore.loadTokens(bookmarkListId);
                for (String token : tokens) {
                    PostStore.INSTANCE.deletePostAsync(token, bookmarkListId, null);
                }
                // Set before the reload, so that reload's onPostsLoaded refreshes the view instead
                // of sending a validation request.
                tokensValidated = true;
                PostStore.INSTANCE.loadPostsAsync(bookmarkListId, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onFailure(ApiMethod type, VolleyError errorResponse) {
        // The parent resets the loading flag; the error is only logged, with no message to the
        // user.
        super.onFailure(type, errorResponse);
        Log.e(getClass().getSimpleName(), "onErrorResponse() :: type=" + type, errorResponse);
    }

    /**
     * Shows a captcha for the token and post list requests and retries the request once it is confirmed.
     *
     * @param type     The request method
     * @param response The response text
     */
    @Override
    public final void onStringResponse(final ApiMethod type, String response) {
        // A string reply to any other request type is ignored. For VALIDATE_TOKENS the retry goes
        // through registerListener, whose load sends validation again while tokensValidated is
        // false; cancelling finishes the activity.
        if (type == ApiMethod.VALIDATE_TOKENS || type == ApiMethod.BATCH_POST_LIST) {
            CaptchaDialog captchaDialog = new CaptchaDialog(activity, response);
            captchaDialog.callback = new DialogCallback() {
                @Override
                public final void onConfirm() {
                    if (type == ApiMethod.VALIDATE_TOKENS) {
                        registerListener();
                    } else {
                        requestPostList();
                    }
                }

                @Override
                public final void onCancel() {
                    activity.finish();
                }
            };

            captchaDialog.show();
        }
    }

    /**
     * Removes the post with the given token from the adapter.
     *
     * @param postToken The post token
     */
    public final void removeByToken(String postToken) {
        postsByToken.remove(postToken);
        for (int i = 0; i < super.items.size(); i++) {
            if (super.items.get(i).getToken().equals(postToken)) {
                super.items.remove(super.items.get(i));
                // The index is read before the loop stops, and break ends the iteration right
                // after the list has been changed.
                notifyItemRemoved(i);
                break;
            }
        }
    }
}
