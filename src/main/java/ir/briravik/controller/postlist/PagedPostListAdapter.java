/*
 * Feeds a RecyclerView with pages of posts fetched over JSON-RPC, with a category header row above
 * them for non-root categories outside search. startLoading builds a JSON filter array from the
 * list type, the stored city, the category breadcrumbs and the caller's filter query. It appends a
 * null placeholder row while a later page loads, then enqueues the request. onSuccess turns the
 * returned posts into FullPost items, advances the lastPostDate cursor, removes the placeholder
 * and inserts the new rows. items, lastPostDate, postPageOffset and endReached carry paging state
 * between these calls, and reset clears it before loading the first page again.
 */
package ir.briravik.controller.postlist;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;

import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.analytics.EventBuilder;
import ir.briravik.app.BriravikApp;
import ir.briravik.app.fragment.CategoryConfig;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.adapter.CategoryListAdapter;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.dialog.DialogCallback;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.post.Category;
import ir.briravik.post.Post;
import ir.briravik.post.FullPost;
import ir.briravik.post.PostListType;
import ir.briravik.post.PostState;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.FieldScope;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.c.location.Place;
import ir.briravik.category.CategoryRepository;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.util.ImageLoaderHelper;
import ir.briravik.widget.CategoryGridView;
import ir.briravik.widget.BriravikToast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are an optional header at adapter position 0 followed by the entries of items, where a null
 * entry stands for the loading row.
 */
public final class PagedPostListAdapter extends PostListAdapter {
    public String query;
    public String filterQuery;
    public PostListType postListType;
    public Category category;
    /**
     * Holds the hash code of the most recent request enqueued by startLoading.
     */
    public Object pendingRequestId;
    /**
     * Index of the last non-empty page received; it stays -1 until the first page arrives, so the
     * first page is reported as offset 0.
     */
    public int postPageOffset = -1;
    /**
     * Maps each post token to the lastPostDate cursor that was sent when the page holding that
     * post was requested, and is reported when the post is clicked.
     */
    HashMap<String, Long> postDates;
    private String businessToken;
    private List<BaseField> fieldList;
    /**
     * Rebuilt by every startLoading call; it is also sent with analytics and passed to the post
     * screen on click.
     */
    JSONArray filterData;
    private EventBuilder eventBuilder;
    /**
     * Paging cursor sent with each request: 0 for the first page, and afterwards the
     * last_post_date value from the latest response that had one.
     */
    private long lastPostDate;
    private int VIEW_TYPE_CATEGORIES;
    private int VIEW_TYPE_POST;
    private int VIEW_TYPE_PROGRESS;
    String tabName;
    /**
     * Read once at construction, so a city stored later only takes effect in a new adapter.
     */
    private final Place locationFilter;
    /**
     * Set when a page comes back with no posts, and exposed through isFinished.
     */
    private boolean endReached;
    /**
     * True while a null placeholder row sits in items for a page that is loading.
     */
    private boolean loadingMore;
    /**
     * Set once an urgent search has turned into a plain search list, so that later pages keep the
     * promotions filter.
     */
    private boolean urgentSearch;

    public PagedPostListAdapter(Activity activity, PostListType postListType, Category category, BaseListController listener,
                            String query, String filterQuery) {
        super(activity, listener);

        endReached = false;
        lastPostDate = 0;
        VIEW_TYPE_CATEGORIES = 0;
        VIEW_TYPE_POST = 1;
        VIEW_TYPE_PROGRESS = 2;
        postDates = new HashMap<>();

        this.category = category;
        // Only fields with list scope are loaded, and they are handed to every FullPost built from
        // a response.
        fieldList = this.category.getFields(FieldScope.LIST);
        locationFilter = PlaceDataSource.getInstance().getStoredCity();

        this.postListType = postListType;
        this.query = query;
        this.filterQuery = filterQuery;

        // tabName is chosen once here: a non-empty query means search; otherwise the root category
        // means home and any other category means post list.
        if (!TextUtils.isEmpty(query)) {
            tabName = "search";
        } else {
            if (this.category.getId() == CategoryRepository.getInstance().rootCategory.getId()) {
                tabName = "home";
            } else {
                tabName = "post_list";
            }
        }
    }

    public PagedPostListAdapter(Activity activity, String businessToken) {
        // The activity itself must implement BaseListController, or this cast throws.
        super(activity, (BaseListController)activity);

        endReached = false;
        lastPostDate = 0;
        VIEW_TYPE_CATEGORIES = 0;
        VIEW_TYPE_POST = 1;
        VIEW_TYPE_PROGRESS = 2;
        postDates = new HashMap<>();

        // The root category is used, so business lists never show the category header row;
        // tabName, query and filterQuery stay null.
        category = CategoryRepository.getInstance().rootCategory;
        fieldList = category.getFields(FieldScope.LIST);
        locationFilter = PlaceDataSource.getInstance().getStoredCity();
        postListType = PostListType.BUSINESS_POST_LIST;
        this.businessToken = businessToken;
    }

    @Override
    public final int getItemViewType(int position) {
        // A non-root category outside search shows a category header in the first row
        if (position == 0 && !category.isRoot() && postListType != PostListType.SEARCH_LIST) {
            return VIEW_TYPE_CATEGORIES;
        }
        // With a header, positions are shifted by one. Example: a non-root category with items [a,
        // b, c, null] has count 5. Position 0 is the header and 1 to 3 map to a to c. Position 4
        // maps to the null and falls through to the progress row.
        if (!category.isRoot() && postListType != PostListType.SEARCH_LIST
                && position - 1 < items.size() && items.get(position - 1) != null) {
            return VIEW_TYPE_POST;
        }
        // Without a header, positions index items directly, and a null entry or an index past the
        // end gives the loading row.
        if (position < items.size() && items.get(position) != null) {
            return VIEW_TYPE_POST;
        }
        return VIEW_TYPE_PROGRESS;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Post rows use the superclass holder, which onBindViewHolder casts to PostViewHolder.
        if (viewType == VIEW_TYPE_POST) {
            return super.onCreateViewHolder(parent, viewType);
        }
        if (viewType == VIEW_TYPE_PROGRESS) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_progressbar_grid_item, parent, false);
            return new ProgressViewHolder(view);
        }

        // Any other view type, which is the header, gets the category grid layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_gridview_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_POST) {
            PostViewHolder listHolder = (PostViewHolder)holder;
            // Removes the header offset so that index addresses items.
            position = !category.isRoot() && postListType != PostListType.SEARCH_LIST ? position - 1 : position;
            final int index = position;
            // The cast relies on every non-null entry in items being a FullPost, as onSuccess adds
            // them.
            final FullPost post = (FullPost) items.get(position);

            listHolder.title.setText(post.getTitle());
            // This date text is replaced below by the time and location string.
            listHolder.date.setText(post.getTimeAgo(context.getResources()));

            final String thumbnailUrl = post.getThumbnailUrl();
            if (thumbnailUrl != null) {
                ImageLoaderHelper imageLoader = ImageLoaderHelper.INSTANCE;
                ImageView thumbnailView = listHolder.image;
                Callback loadCallback = new Callback() {
                    @Override
                    public final void onSuccess() {
                    }

                    @Override
                    public final void onError() {
                        // A failed thumbnail load is reported to analytics with the post token,
                        // the address and the stored city name when there is one.
                        Place storedCity = PlaceDataSource.getInstance().getStoredCity();
                        AnalyticsManager.getInstance().track((new EventBuilder())
                                .put("current_page", "/post_list/")
                                .put("filter_data", filterQuery)
                                .put("category_name", category.getName())
                                .put("post_token", post.getToken())
                                .put("url", thumbnailUrl)
                                .put("city", storedCity != null ? storedCity.getName() : null)
                                .put("agent", "system").put("state", "failed")
                                .setAction("action_load_image"));
                    }
                };
                // An empty address loads nothing. Otherwise the bucket parameter is joined with &
                // when the address already has a query string and with ? when it has none, so
                // existing parameters stay intact.
                if (thumbnailUrl != null && !thumbnailUrl.equals("")) {
                    // The three-hour time bucket lets cached thumbnails refresh periodically
                    String timedUrl = new StringBuilder().append(thumbnailUrl)
                            .append(thumbnailUrl.contains("?") ? "&t=" : "?t=")
                            .append(Long.toString(System.currentTimeMillis() / 10800000L)).toString();
                    imageLoader.imageLoader.load(timedUrl).fit().into(thumbnailView, loadCallback);
                }
            } else {
                ImageLoaderHelper.INSTANCE.loadNoImage(listHolder.image);
            }

            // INVISIBLE rather than GONE keeps the space of the chat marker, so the row layout
            // does not shift.
            if (post.chatEnabled) {
                listHolder.hasChat.setVisibility(View.VISIBLE);
            } else {
                listHolder.hasChat.setVisibility(View.INVISIBLE);
            }

            CharSequence timeString;
            // Locally pushed posts show the urgent label instead of their age, followed by the
            // location when one is set.
            if (post.isLocalPush()) {
                String urgent = context.getString(R.string.urgent);
                timeString = new SpannableStringBuilder(urgent);
                if (!TextUtils.isEmpty(post.location)) {
                    ((SpannableStringBuilder) timeString).append(" ");
                    ((SpannableStringBuilder) timeString).append(context.getString(R.string
                            .in_, post.location));
                }
                // Both spans cover characters 0 to 4 of the built text, which is the start of the
                // urgent label.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(-5888474);
                StyleSpan boldSpan = new StyleSpan(1);
                ((SpannableStringBuilder) timeString).setSpan(colorSpan,
                        0,
                        4,
                        18);
                ((SpannableStringBuilder) timeString).setSpan(boldSpan,
                        0,
                        4,
                        18);
            } else {
                // Other posts show their age, plus the location when one is set.
                timeString = post.getTimeAgo(context.getResources()).toString();
                if (!TextUtils.isEmpty(post.location)) {
                    timeString = timeString + " " + context.getString(R.string.in_, post.location);
                }
            }

            listHolder.date.setText(timeString);

            // INVISIBLE keeps the price area's space even when there is no summary.
            if (TextUtils.isEmpty(post.priceSummary)) {
                listHolder.priceView.setVisibility(View.INVISIBLE);
            } else {
                listHolder.priceView.setText(post.priceSummary);
                // A summary that contains a CRLF break gets two lines, and any other summary gets
                // one.
                if (post.priceSummary.split("\r\n").length > 1) {
                    listHolder.priceView.setLines(2);
                } else {
                    listHolder.priceView.setLines(1);
                }

                listHolder.priceView.setVisibility(View.VISIBLE);
            }

            listHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The post is looked up again by its items index when the click happens, and
                    // nothing is done if that entry is null.
                    Post post = getItem(index);
                    if (post != null) {

                        final Intent postIntent;
                        final Bundle aniBundle;
                        String token = post.getToken();
                        // A post with no recorded cursor is reported with 0.
                        Long lastPostDate = postDates.get(token);
                        if (lastPostDate == null) {
                            lastPostDate = Long.valueOf(0);
                        }

                        AnalyticsManager.getInstance().track(new EventBuilder().put("current_page",
                                "/post/" + token).put("post_token", token)
                                .put("last_post_date", lastPostDate).put("filter_data", filterData)
                                .put("post_index_in_post_list", Integer.valueOf(index))
                                .put("current_tab", getTabName()).put("source_view",
                                getTabName()).setAction("action_click_post"));

                        // Each click is also sent as an Adjust event tagged with the tab and the
                        // category id and name.
                        AdjustEvent adjustEvent = new AdjustEvent(BriravikApp.getInstance().getString(R.string
                                .adjust_post_view));
                        adjustEvent.addCallbackParameter("current_tab", getTabName());
                        adjustEvent.addCallbackParameter("category_id", String.valueOf(category.getId()));
                        adjustEvent.addCallbackParameter("category_name", String.valueOf(category.getName()));
                        Adjust.trackEvent(adjustEvent);
                        // The post screen receives the constructor's tabName rather than
                        // getTabName(), and the current filters as JSON text.
                        postIntent = DeepLinkIntents.postIntentWithFilters(token, null, null, tabName, filterData.toString());
                        // The new screen scales up from the bounds of the clicked row.
                        aniBundle = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight())
                                .toBundle();
                        ActivityCompat.startActivity(activity,
                                postIntent,
                                aniBundle);
                    }
                }
            });
        } else if (getItemViewType(position) == VIEW_TYPE_CATEGORIES) {
            final CategoryViewHolder categoriesHolder = (CategoryViewHolder)holder;
            // Both captions embed the name of the current category.
            categoriesHolder.subs.setText(activity.getString(R.string.subcats_, category.getName()));
            categoriesHolder.postsOfCat.setText(activity.getString(R.string.posts_of_cat_, category.getName()));
            CategoryGridView gridView = (CategoryGridView)categoriesHolder.itemView;
            // Empties the container before binding, so a recycled header does not keep views from
            // an earlier bind.
            categoriesHolder.root.removeAllViews();
            gridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The category id is read from the clicked view's tag and passed, with the
                    // current filter query, in a VIEW intent restricted to the app's own package.
                    String categoryId = (String)v.getTag(R.string.tag_id_cat_id);
                    String fQuery = filterQuery;
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("briravik_af://category/?catId=" + categoryId + "&filterQuery=" + fQuery));
                    intent.setPackage("af.briravik");
                    activity.startActivity(intent);
                }
            });
            // The grid lists the subcategories of the current category; when there are none, the
            // subcategory caption is hidden.
            CategoryListAdapter adapter = new CategoryListAdapter(BriravikApp.getInstance(), category, CategoryConfig.config);
            gridView.setAdapter(adapter);
            if (adapter.getCount() == 0) {
                categoriesHolder.subs.setVisibility(View.GONE);
                return;
            }
        }

    }

    @Override
    public final int getItemCount() {
        // Counts one extra position for the header row in exactly the cases where getItemViewType
        // shows it.
        return !category.isRoot() && postListType != PostListType.SEARCH_LIST ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public final void startLoading() {
        super.startLoading();

        // Without a network the callback is told, and no request is built or sent.
        if (!ApiClient.isNetworkAvailable(activity)) {
            callback.showNetworkUnavailable();
            return;
        }

        ApiMethod method = null;
        try {
            // A fresh filter array is built for each call, so filters do not pile up across pages.
            filterData = new JSONArray();

            // The list type decides the API method and any type-specific filters; plain post lists
            // add none at this step.
            switch (postListType) {
                case POST_LIST:
                    method = ApiMethod.POST_LIST;
                    break;

                case SEARCH_LIST:
                    filterData.put(FieldOrganizer.toJSONObject("query", FilterOperator.EQUAL, query));
                    if (urgentSearch) {
                        filterData.put(FieldOrganizer.toJSONObject("promotions", FilterOperator.EQUAL, 1));
                    }
                    method = ApiMethod.SEARCH_LIST;
                    break;

                // An urgent list with a query becomes a search with the promotions filter; without
                // a query it stays an urgent list.
                case SEARCH_URGENT_POST_LIST:
                    filterData.put(FieldOrganizer.toJSONObject("promotions", FilterOperator.EQUAL, 1));

                    if (!TextUtils.isEmpty(query)) {
                        // The list type is switched for good, so later pages go through the
                        // SEARCH_LIST branch, which keeps the promotions filter.
                        postListType = PostListType.SEARCH_LIST;
                        urgentSearch = true;
                        // The query filter is added here and again as in the plain search list
                        filterData.put(FieldOrganizer.toJSONObject("query", FilterOperator.EQUAL, query));
                        filterData.put(FieldOrganizer.toJSONObject("query", FilterOperator.EQUAL, query));
                        method = ApiMethod.SEARCH_LIST;
                    } else {
                        method = ApiMethod.URGENT_POST_LIST;
                    }

                    break;

                case URGENT_POST_LIST:
                    method = ApiMethod.URGENT_POST_LIST;
                    filterData.put(FieldOrganizer.toJSONObject("promotions", FilterOperator.EQUAL, 1));
                    break;

                case BUSINESS_POST_LIST:
                    method = ApiMethod.BUSINESS_POST_LIST;
                default:
                    break;
            }

            // The stored city, if any, becomes an equality filter keyed by its level with its id
            // as the value.
            if (locationFilter != null) {
                filterData.put(FieldOrganizer.toJSONObject(locationFilter.getLevel(),
                        FilterOperator.EQUAL,
                        Integer.valueOf(locationFilter.getId())));
            }

            // A non-root category adds one equality filter per breadcrumb, keyed by that
            // breadcrumb's level.
            if (!category.isRoot()) {
                for (Category breadcrumb : category.getBreadcrumbs()) {
                    filterData.put(FieldOrganizer.toJSONObject(breadcrumb.getLevel(),
                            FilterOperator.EQUAL, Integer
                                    .valueOf(breadcrumb.getId())));
                }
            }

            // filterQuery is read as a JSON array of objects, and only each object's value array
            // is appended. When the text is malformed or an object lacks value, the rest is
            // skipped and the filters built so far are still sent.
            if (!TextUtils.isEmpty(filterQuery) && filterQuery != null) {
                try {
                    JSONArray old = new JSONArray(filterQuery);

                    for (int i = 0; i < old.length(); i++) {
                        JSONObject o = old.getJSONObject(i);
                        filterData.put(o.getJSONArray("value"));
                    }
                } catch (JSONException e) {
                }
            }

            callback.hideNoPostView();
            // The placeholder row is appended only when posts are already shown and no placeholder
            // is present, that is, for a page after the first.
            if ((items.size() > 0) && (!items.contains(null))) {
                loadingMore = true;
                items.add(null);
                // The placeholder takes the last adapter position, with the header counted.
                int pos = getItemCount() - 1;
                notifyItemRangeInserted(pos, 1);
            }

            // A new analytics event is made for each request, and onSuccess fills in the paging
            // results.
            eventBuilder = (new EventBuilder()).put("filter_data", filterData)
                    .put("last_post_date", Long.valueOf(lastPostDate))
                    .setAction("action_load_post_page");

            JsonRpcRequest request = null;
            // Business lists send the business token in place of the filters, and every other list
            // sends the filter array. Both pass lastPostDate as the page cursor.
            if (method == ApiMethod.BUSINESS_POST_LIST) {
                request = new JsonRpcRequest(method, this, new Object[]{businessToken,
                        Long.valueOf(lastPostDate)});
            } else {
                request = new JsonRpcRequest(method, this, new Object[]{filterData,
                        Long.valueOf(lastPostDate)});
            }
            pendingRequestId = Integer.valueOf(request.hashCode());
            ApiClient.getInstance().enqueue(request);
        } catch (Exception e) {
            // Any exception while building or enqueueing the request is logged and shown as a
            // network error toast.
            Log.e(this.getClass().getSimpleName(), "load() ::", e);
            BriravikToast.show(activity, R.string.network_error_try_again);
        }

    }

    /**
     * Analytics tab names come from EventBuilder for codes 3, 2 and 1: a root post list, a
     * category post list and a search list. Other list types, or a null type, give an empty
     * string.
     */
    public final String getTabName() {
        if (postListType != null) {
            if (postListType.equals(PostListType.POST_LIST) && category.isRoot()) {
                return EventBuilder.tabNameFor(3);
            }
            if (postListType.equals(PostListType.POST_LIST) && !category.isRoot()) {
                return EventBuilder.tabNameFor(2);
            }
            if (postListType.equals(PostListType.SEARCH_LIST)) {
                return EventBuilder.tabNameFor(1);
            }
        }

        return "";
    }

    @Override
    public final boolean isFinished() {
        return endReached;
    }

    /**
     * Clears all paging state and notifies the view, so the list shows empty, then requests the
     * first page with cursor 0.
     */
    public final void reset() {
        items.clear();
        postDates.clear();
        lastPostDate = 0;
        postPageOffset = -1;
        endReached = false;
        loadingMore = false;

        notifyDataSetChanged();
        startLoading();
    }

    @Override
    public final void onSuccess(ApiMethod method, Object response) {
        super.onSuccess(method, response);
        // itemCount is taken before posts are added, so itemCount - 1 is still the placeholder's
        // position when it is removed below.
        int itemCount = getItemCount();
        // The cursor that requested this page is kept, so postDates records it rather than the new
        // cursor. Example: every post of the first page maps to 0.
        long lastDate = lastPostDate;

        // startLoading normally builds the event; this fallback covers a response that arrives
        // without one.
        if (eventBuilder == null) {
            eventBuilder = (new EventBuilder()).put("filter_data", filterData)
                    .put("last_post_date", Long.valueOf(lastDate))
                    .setAction("action_load_post_page");
        }

        final JSONObject result = (JSONObject)response;

        try {
            // Without last_post_date the old cursor stays, so the next request sends it again.
            if (result.has("last_post_date")) {
                lastPostDate = result.getLong("last_post_date");
            }

            // Posts are read from the array stored under the key held in source.
            final JSONArray posts = result.getJSONArray(source);
            for (int i = 0; i < posts.length(); i++) {
                JSONObject postJson = posts.getJSONObject(i);

                // Each post is built with this adapter's category and list fields, and is marked
                // as published.
                FullPost post = new FullPost(context, category, fieldList, FullPost.putTokenAndSource(
                        postJson,
                        null,
                        PostState.PUBLISHED));

                post.updatePriceSummary(activity, category);

                postDates.put(post.getToken(), Long.valueOf(lastDate));
                items.add(post);
            }

            // An empty list overall shows the no-post view. Otherwise the page offset advances,
            // from -1 to 0 on the first page.
            if (items.isEmpty()) {
                callback.showNoPostView();
            } else {
                postPageOffset++;
                callback.onRefreshFinished();
            }

            // A page with no posts ends paging, after which isFinished returns true.
            if (posts.length() == 0) {
                eventBuilder.put("post_page_total_post_count", Integer.valueOf(items.size()));
                eventBuilder.put("post_page_is_last", Boolean.valueOf(true));
                endReached = true;
            }

            eventBuilder.put("post_page_offset", Integer.valueOf(postPageOffset));
            // Only a page loaded after the first has a placeholder row to remove.
            if (loadingMore) {
                loadingMore = false;
                // remove(null) drops the placeholder, which sits just before this page's posts.
                items.remove(null);
                notifyItemRemoved(itemCount - 1);
            }

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Runs after 350 ms and computes the range from the count at that moment.
                    // Example: with no header, 10 earlier posts and 5 new ones give a count of 15,
                    // so positions 10 to 14 are inserted.
                    notifyItemRangeInserted(getItemCount() - posts.length(), posts.length());
                }
            }, 350L);
        } catch (JSONException e) {
            // A response that cannot be parsed is shown as a connection failure, and any non-zero
            // error code in it is sent to analytics.
            callback.showConnectionFailed();
            try {
                if (result.has("error") && result.getInt("error") != 0) {
                    eventBuilder.put("has_error", Boolean.valueOf(true)).put("error",
                            String.valueOf(result.getInt("error")));

                    BriravikApp.getInstance().getAnalyticsHolder().trackEvent("Post List", "get",
                            String.valueOf(result.getInt("error")));
                }
            } catch (JSONException e1) {

            }
        } finally {
            // The finally block sends the page event whether parsing succeeded or failed.
            eventBuilder.put("current_tab", getTabName());
            AnalyticsManager.getInstance().track(eventBuilder);

            AdjustEvent adjustEvent = new AdjustEvent(BriravikApp.getInstance().getString(R.string
                    .adjust_post_list_view));
            adjustEvent.addCallbackParameter("current_tab", getTabName());
            Adjust.trackEvent(adjustEvent);
        }

    }

    @Override
    public final void onFailure(ApiMethod method, VolleyError error) {
        super.onFailure(method, error);

        // The callback is told first, and analytics then gets the class name of the error's cause.
        callback.showConnectionFailed();

        try {
            BriravikApp.getInstance().getAnalyticsHolder().trackEvent("Post List", "get",
                    error.getCause().getClass().getSimpleName());
        } catch (Exception e) {
            // When that lookup throws, for example because the error has no cause, the HTTP status
            // code is reported instead, but only if a response exists and its code is not 200.
            if (error.networkResponse != null && error.networkResponse.statusCode != 200) {
                BriravikApp.getInstance().getAnalyticsHolder().trackEvent("Post List", "get",
                        String.valueOf(error.networkResponse.statusCode));
            }
        }

    }

    @Override
    public final void onStringResponse(ApiMethod method, String response) {

        // A text response is treated as a captcha challenge and shown in a dialog. Confirming
        // reloads with the current cursor, and cancelling asks the callback to offer a retry.
        CaptchaDialog fCaptchaDialog = new CaptchaDialog(activity, response);
        fCaptchaDialog.callback = new DialogCallback() {
            @Override
            public final void onConfirm() {
                startLoading();
            }

            @Override
            public final void onCancel() {
                callback.showRetryPrompt();
            }
        };

        fCaptchaDialog.show();

    }

}
