/*
 * Loads the user's own posts, or one business's posts, into a RecyclerView list and draws each row
 * with its status badge. startLoading picks one of three sources: the business list request, the
 * signed-in user's list request, or the local post store when offline or signed out. Server
 * replies reach onSuccess, which appends the non-rejected posts, copies the whole list into the
 * local store through PostCacheRefresher, and tells the callback whether to show posts or the
 * empty view. A captcha reply opens a CaptchaDialog, whose listener reruns startLoading or
 * finishes the activity. Every path that adds or clears posts updates items and postsByToken
 * together.
 */
package ir.briravik.controller.postlist;

import af.briravik.R;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.post.ManagedPost;
import ir.briravik.post.PostState;
import ir.briravik.auth.AuthManager;
import ir.briravik.category.PostListKeys;
import ir.briravik.category.PostStore;
import ir.briravik.util.ImageLoaderHelper;
import ir.briravik.widget.BriravikToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyPostListController extends PostListAdapter {
    /**
     * When set, startLoading asks for this business's posts instead of the signed-in user's; only
     * the three-argument constructor sets it.
     */
    private String businessId;

    public MyPostListController(final Activity activity, final BaseListController callback) {
        super(activity, callback);
        this.activity2 = activity;
    }

    public MyPostListController(final Activity activity, final BaseListController callback, final String businessId) {
        this(activity, callback);
        this.businessId = businessId;
    }

    /**
     * Shows loading first, then picks one source. With a businessId, the local store is never
     * read, and the request goes out only when the network is available.
     */
    @Override
    public final void startLoading() {
        super.startLoading();
        callback.showLoading();
        if (businessId != null) {
            if (ApiClient.isNetworkAvailable(activity2)) {
                final JsonRpcRequest request = new JsonRpcRequest(ApiMethod.BUSINESS_MY_POST_LIST, this, new Object[]{businessId, timestamp});
                ApiClient.getInstance().enqueue(request);
            }
        } else if (AuthManager.isAuthenticated() && ApiClient.isNetworkAvailable(activity2)) {
            // The user list request sends two empty strings where the business request sends the
            // businessId and the inherited timestamp.
            final JsonRpcRequest request = new JsonRpcRequest(ApiMethod.USER_POST_LIST, this, new Object[]{"", ""});
            ApiClient.getInstance().enqueue(request);
        } else {
            // offline or logged out: show the locally stored posts
            PostStore.INSTANCE.loadPostsAsync(PostListKeys.MY_POSTS, new PostsLoadedCallback(this));
        }
    }

    /**
     * A 403 in the error field signs the user out, opens the login screen and leaves this one, yet
     * the list parsing below still runs on the same reply. A reply without an error field is only
     * logged here, and parsing still goes ahead.
     */
    @Override
    public final void onSuccess(ApiMethod type, Object packedList) {
        super.onSuccess(type, packedList);
        JSONObject object = (JSONObject) packedList;
        try {
            int errorCode = object.getInt("error");
            if (errorCode == 403) {
                BriravikToast.show(activity2, activity2.getString(R.string.relogin_to_account));
                AuthManager.logout();
                activity2.startActivity(DeepLinkIntents.loginIntent(9008, "my_posts"));
                activity2.onBackPressed();
            }
        } catch (JSONException e) {
            Log.e(getClass().getName(), "onResponseReceived :: type= " + type + ", packedList= " + packedList, e);
        }

        switch (type) {
            case BUSINESS_MY_POST_LIST:
            case USER_POST_LIST: {
                try {
                    // The posts sit under the key held in the inherited source field; a missing
                    // key is logged and leaves the list unchanged.
                    final JSONArray metaList = object.getJSONArray(source);
                    // oldSize marks where this page starts, and size counts only the posts
                    // actually added, so the insert notice covers the new rows alone. For example,
                    // 10 existing rows and a page of 24 with 2 rejected give
                    // notifyItemRangeInserted(10, 22).
                    final int oldSize = items.size();
                    int size = 0;
                    for (int i = 0; i < metaList.length(); i++) {
                        JSONObject metaObject = metaList.getJSONObject(i);
                        ManagedPost managedPost = new ManagedPost(metaObject);
                        managedPost.updatePriceSummary(activity2, managedPost.category);
                        if (managedPost.getState() != PostState.REJECTED) {
                            items.add(managedPost);
                            postsByToken.put(managedPost.getToken(), managedPost);
                            size++;
                        }
                    }
                    // Runs synchronously and rewrites the stored copy from every post now in
                    // items, not only from this page.
                    new PostCacheRefresher(this).run();

                    if (items.isEmpty()) {
                        callback.showNoPosts();
                    } else {
                        callback.showPosts();
                        notifyItemRangeInserted(oldSize, size);
                    }

                    // a short page means there are no more posts to load
                    if (metaList.length() < 24) {
                        // The test uses the array length, so rejected entries count too: a full
                        // page of 24 that contains rejections keeps further pages loadable.
                        finished = true;
                    }
                } catch (JSONException e) {
                    Log.e(getClass().getName(), "onResponseReceived :: type= " + type + ", packedList= " + packedList, e);
                }
                break;
            }
        }
    }

    /**
     * Any failed request shows a connection toast and calls showNoPosts, whatever items holds.
     */
    @Override
    public final void onFailure(ApiMethod type, VolleyError error) {
        super.onFailure(type, error);
        BriravikToast.show(context, R.string.connection_failed);
        callback.showNoPosts();
    }

    /**
     * A string reply is taken as a captcha image URL; the dialog's listener reloads on confirm and
     * finishes the activity on cancel.
     */
    @Override
    public final void onStringResponse(ApiMethod type, String captchaImageUrl) {
        final CaptchaDialog captchaDialog = new CaptchaDialog(activity2, captchaImageUrl);
        captchaDialog.callback = new CaptchaListener(this);
        captchaDialog.show();
    }

    /**
     * Clears both collections and refreshes the view before reloading, so the reload fills an
     * empty list instead of appending to the old rows.
     */
    public final void reset() {
        items.clear();
        postsByToken.clear();
        notifyDataSetChanged();
        startLoading();
    }

    /**
     * Each styled property is set on both sides of every choice because holders are reused; a
     * missing reset would leave another post's urgent colours, price lines or status badge on this
     * row.
     */
    @Override
    public final void onBindViewHolder(final ViewHolder holder, final int position) {
        final PostViewHolder viewHolder = (PostViewHolder) holder;
        final ManagedPost post = (ManagedPost) items.get(position);
        viewHolder.title.setText(post.getTitle());
        viewHolder.date.setText(post.getTimeAgo(context.getResources()));
        // Published posts use the thumbnail and other posts the full image; a null URL falls back
        // to the no-image drawable.
        final String imageUrl = post.getState() == PostState.PUBLISHED ? post.thumbnailUrl : post.imageUrl;
        if (imageUrl != null) {
            ImageLoaderHelper.INSTANCE.loadUrl(imageUrl, viewHolder.image);
        } else {
            viewHolder.image.setImageResource(R.drawable.ic_post_no_image);
        }
        ((RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams()).height = (int) context.getResources().getDimension(R.dimen.post_list_image_dim_height);
        // Local push posts show the urgent label in place of the age; the other branch clears the
        // shadow by setting its radius to zero.
        if (post.isLocalPush()) {
            viewHolder.date.setText(R.string.urgent);
            viewHolder.date.setBackgroundResource(R.drawable.post_date_urgent_bg);
            viewHolder.date.setShadowLayer(0.5f, 0.0f, 0.0f, 0xaaa62626);
            viewHolder.date.setTextColor(0xffa62626);
        } else {
            viewHolder.date.setText(post.getTimeAgo(context.getResources()));
            viewHolder.date.setBackgroundResource(R.drawable.post_date_normal_bg);
            viewHolder.date.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            viewHolder.date.setTextColor(0xff555555);
        }
        if (TextUtils.isEmpty(post.priceSummary)) {
            viewHolder.priceView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.priceView.setText(post.priceSummary);
            // A summary holding a CR LF pair splits into two or more parts and gets two lines; any
            // other summary gets one line.
            final String[] array = post.priceSummary.split("\r\n");
            if (array.length > 1) {
                viewHolder.priceView.setLines(2);
            } else {
                viewHolder.priceView.setLines(1);
            }
            viewHolder.priceView.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.post_list_body_dim)
        ));

        // The listener keeps this bind-time position, which analytics later records as the post's
        // index.
        viewHolder.itemView.setOnClickListener(new PostClickListener(this, post, position));

        final TextView statusTextView = (TextView) viewHolder.itemView.findViewById(R.id.status);
        statusTextView.setVisibility(View.VISIBLE);
        switch (items.get(position).getState()) {
            case IN_RELEASE_QUEUE:
                statusTextView.setText(activity2.getString(R.string.post_status_in_publish_queue));
                statusTextView.setBackgroundColor(0xff139548);
                break;

            case WAITING_FOR_CONFIRMATION:
                statusTextView.setText(activity2.getString(R.string.post_status_waiting_for_confirmation));
                statusTextView.setBackgroundColor(0xff337ec3);
                break;

            case WAITING_FOR_PHONE_VERIFICATION:
                statusTextView.setText(activity2.getString(R.string.post_status_waiting_for_phone_confirmation));
                statusTextView.setBackgroundColor(0xff337ec3);
                break;

            case WAITING_FOR_REVIEW:
                statusTextView.setText(activity2.getString(R.string.post_status_waiting_for_review));
                statusTextView.setBackgroundColor(0xffec8a14);
                break;

            case WAITING_FOR_PAYMENT:
                statusTextView.setText(activity2.getString(R.string.post_status_waiting_for_payment));
                statusTextView.setBackgroundColor(0xffec8a14);
                break;

            case NEEDS_CHANGES_BY_USER:
                statusTextView.setText(activity2.getString(R.string.post_status_needs_changes));
                statusTextView.setBackgroundColor(0xffec8a14);
                break;

            case REJECTED:
                statusTextView.setText(activity2.getString(R.string.post_status_rejected));
                statusTextView.setBackgroundColor(0xffff0000);
                break;

            case PUBLISHED:
                statusTextView.setText(activity2.getString(R.string.post_status_published));
                statusTextView.setBackgroundColor(0xff139548);
                break;

            default:
                statusTextView.setVisibility(View.GONE);
                break;

        }
    }

    final Activity activity2;
    /**
     * A Handler built with no arguments uses the constructing thread's Looper; PostsLoadedCallback
     * posts its view refresh through it.
     */
    Handler handler = new Handler();
}
