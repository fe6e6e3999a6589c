/*
 * Shows a paged grid of posts for the home feed, a category, urgent posts or a search, chosen from
 * the arguments the factory methods store. onCreate resolves the category, list type, search text
 * and filter query. onActivityCreated builds the grid and a PagedPostListAdapter from these values
 * and starts the first load. The adapter reports back through the BaseListController callbacks,
 * which switch between the loading, empty, error and content views. A change from the filter
 * dialog replaces the adapter with a new one, while the scroll listener and span lookup read the
 * fragment's adapter, category and list type fields directly.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.briravik.analytics.EventBuilder;
import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.postlist.PagedPostListAdapter;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.network.ApiClient;
import ir.briravik.post.Category;
import ir.briravik.post.PostListType;
import ir.briravik.category.CategoryRepository;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.widget.FilterView;
import ir.briravik.widget.Jumpable;
import ir.briravik.widget.SearchView;
import ir.briravik.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public final class PostListFragment extends BaseFragment implements View.OnClickListener, FilterResultListener, BaseListController, Jumpable {
    /**
     * PostListSpanLookup reads this field on every span query, so reassigning it in
     * onFilterApplied changes whether item 0 spans the full row.
     */
    Category category;
    /**
     * Replaced in onFilterApplied; PostListScrollListener reads this field on each scroll, so it
     * drives whichever adapter is current.
     */
    PagedPostListAdapter adapter;
    /**
     * Set only in onCreate and never changed afterwards; the adapter, title, search bar and span
     * lookup all branch on it.
     */
    PostListType listKind;
    private FilterView filterView;
    private View loadingView;
    private View networkErrorView;
    private View noPostView;
    private SearchView searchView;
    private String searchQuery;
    /**
     * Empty or null values are replaced in onCreate by the default parameters built from the field
     * organizers.
     */
    private String filterQuery = "";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ArrayList<FieldOrganizer> fieldOrganizers;
    private RelativeLayout rootLayout;

    /**
     * Sets no arguments, so onCreate takes the root category branch and tracks the /home/ screen.
     */
    public static PostListFragment newInstance() {
        PostListFragment fragment = new PostListFragment();
        Intent intent = DeepLinkIntents.homeIntent();
        fragment.intent = intent;
        return fragment;
    }

    /**
     * onCreate reads the kind: 10004 gives the urgent list, 3002 the search list, and any other
     * value a plain list on the root category, because no category id is stored. The stored intent
     * is the search deep link for every kind.
     */
    public static PostListFragment newInstanceByKind(int kind) {
        Bundle args = new Bundle();
        args.putInt("post_list_kind", kind);
        PostListFragment fragment = new PostListFragment();
        fragment.setArguments(args);
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://search/").buildUpon().build());
        searchIntent.setPackage("af.briravik");
        fragment.intent = searchIntent;
        return fragment;
    }

    /**
     * No kind is stored, so getInt returns 0 in onCreate and the fragment becomes a plain list for
     * the category found by this path.
     */
    public static PostListFragment newInstanceForCategory(String categoryId) {
        Bundle args = new Bundle();
        args.putString("extra_category_id", categoryId);
        PostListFragment fragment = new PostListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The JSON filter query given here overrides the field organizer defaults, which onCreate uses
     * only when this query is null or empty.
     */
    public static PostListFragment newInstanceForCategoryFilter(String categoryId, String jsonFilterQuery) {
        Bundle args = new Bundle();
        args.putString("extra_category_id", categoryId);
        args.putString("briravik.intent.EXTRA_JSON_FILTER_QUERY", jsonFilterQuery);
        PostListFragment fragment = new PostListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kind 3002 makes this a search list; passing category id "-2" turns it into a search over
     * urgent posts on the root category instead.
     */
    public static PostListFragment newInstanceForSearch(String query, String categoryId, String jsonFilterQuery) {
        Bundle args = new Bundle();
        args.putString("extra_search_query", query);
        args.putString("extra_category_id", categoryId);
        args.putString("briravik.intent.EXTRA_JSON_FILTER_QUERY", jsonFilterQuery);
        args.putInt("post_list_kind", 3002);
        PostListFragment fragment = new PostListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Default type; the branches below override it only for kinds 10004 and 3002.
        this.listKind = PostListType.POST_LIST;
        if (bundle == null) {
            this.category = CategoryRepository.getInstance().rootCategory;
            BriravikApp.getInstance().getAnalyticsHolder();
            AnalyticsTracker.trackScreenView("/home/");
        } else {
            // category id "-2" stands for the urgent posts
            String categoryId = getArguments().getString("extra_category_id");
            // A null id and "-2" both fall back to the root category.
            if (categoryId != null && !categoryId.equals("-2")) {
                this.category = CategoryRepository.getInstance().findByPath(categoryId);
            } else {
                this.category = CategoryRepository.getInstance().rootCategory;
            }
            this.filterQuery = bundle.getString("briravik.intent.EXTRA_JSON_FILTER_QUERY");
            if (bundle.getInt("post_list_kind") == 10004) {
                this.listKind = PostListType.URGENT_POST_LIST;
                BriravikApp.getInstance().getAnalyticsHolder();
                AnalyticsTracker.trackScreenView("/urgent-posts/");
            } else if (bundle.getInt("post_list_kind") == 3002) {
                this.searchQuery = bundle.getString("extra_search_query");
                this.listKind = PostListType.SEARCH_LIST;
                BriravikApp.getInstance().getAnalyticsHolder();
                AnalyticsTracker.trackScreenView("/search/");
                if (categoryId != null && categoryId.equals("-2")) {
                    this.listKind = PostListType.SEARCH_URGENT_POST_LIST;
                    this.category = CategoryRepository.getInstance().rootCategory;
                }
            } else {
                BriravikApp.getInstance().getAnalyticsHolder();
                AnalyticsTracker.trackScreenView(this.category.buildPath("/category/"));
            }
        }
        // The organizers are built before the empty check so that a missing filter query can be
        // replaced by the parameters they produce; onActivityCreated later reads both.
        this.fieldOrganizers = FieldOrganizer.buildFieldOrganizers(this.category, getActivity(), this.filterQuery);
        if (TextUtils.isEmpty(this.filterQuery)) {
            this.filterQuery = FieldOrganizer.getFilterParams(this.fieldOrganizers);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.post_grid);
        this.searchView = (SearchView) view.findViewById(R.id.search_view);
        this.filterView = (FilterView) view.findViewById(R.id.sticky_filter);
        this.loadingView = view.findViewById(R.id.loading_layout);
        this.noPostView = view.findViewById(R.id.no_post);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        this.networkErrorView = view.findViewById(R.id.network_unavailable_layout);
        // The error layout itself acts as the retry button, handled in onClick.
        this.networkErrorView.setOnClickListener(this);
        // Pull to refresh reloads the list from its first page.
        this.swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                onDataRequested();
            }
        });
        this.swipeRefresh.setColorSchemeResources(R.color.red_high);
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.root);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int spanCount = getResources().getInteger(R.integer.post_list_columns);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        // The span lookup lets the first item fill the whole row for category lists; see
        // PostListSpanLookup.
        gridLayoutManager.setSpanSizeLookup(new PostListSpanLookup(this, spanCount));
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.post_list_margin);
        this.recyclerView.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
        // The adapter needs listKind, category, searchQuery and filterQuery from onCreate. It must
        // exist before updateSearchBar, startLoading and the scroll listener use it.
        this.adapter = new PagedPostListAdapter(getActivity(), this.listKind, this.category, this, this.searchQuery, this.filterQuery);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(new PostListScrollListener(this, gridLayoutManager));
        // The default label lists every filter name; the block below replaces it when a filter is
        // in effect.
        this.filterView.setFilterText(getActivity().getString(R.string.filter_on_, FieldOrganizer.buildFilterNames(this.fieldOrganizers)));
        // A search inside a non-root category counts as filtered even when no field filter is
        // selected, so the selected-names text and the applied state are shown.
        if ((!this.category.isRoot() && this.listKind == PostListType.SEARCH_LIST) || FieldOrganizer.isAnyFilterSelected(this.fieldOrganizers)) {
            this.filterView.setFilterText(getActivity().getString(R.string.filtered_on_, FieldOrganizer.buildSelectedFilterNames(this.fieldOrganizers, this.category, getContext(), this.listKind == PostListType.SEARCH_LIST)));
            this.filterView.setFilterApplies(true);
        }
        this.searchView.setActivity(getActivity());
        updateSearchBar(this.adapter);
        this.filterView.setOnFilterViewClickedListener(this);
        // Starts the first page; the results arrive through the BaseListController callbacks
        // below.
        this.adapter.startLoading();
        // A search over urgent posts is neither SEARCH_LIST nor URGENT_POST_LIST and has the root
        // category, so it gets the city title.
        if (this.listKind == PostListType.SEARCH_LIST) {
            setTitle(R.string.search);
        } else if (this.listKind == PostListType.URGENT_POST_LIST) {
            setTitle(R.string.sidemenu_urgent);
        } else if (this.category.isRoot()) {
            setTitle(getString(R.string.category_special_all_name_city, PlaceDataSource.getInstance().getStoredCity().getBreadcrumbs()));
        } else {
            setTitle(this.category.getName().toString());
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The margin resource can differ between configurations, so the padding and column width
        // are recomputed here.
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.post_list_margin);
        this.recyclerView.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
        this.adapter.updateColumnWidth(getResources());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the filter dialog if one is attached, before this fragment
        // handles its own voice search request.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FilterDialogFragment.TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 204 is handled as voice search; the matches come in the standard speech
        // recognizer results extra.
        if (requestCode == 204) {
            String str = null;
            EventBuilder event = new EventBuilder().setAction("action_voice_search");
            // Any other result code logs nothing.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                // Only the first match is used; a null list or an empty first match is logged as
                // no result.
                if (matches == null || TextUtils.isEmpty(matches.get(0))) {
                    str = "voice_search_no_result";
                } else {
                    String text = matches.get(0);
                    // The recognized text is put into the search box and submitted through the
                    // search view.
                    searchView.searchEditText.setText(text);
                    event.put("voice_search_text", text);
                    searchView.submitSearch();
                    str = "voice_search_successful";
                }
                // The button press is tracked for both the successful and the no-result outcome.
                BriravikApp.getInstance().getAnalyticsHolder();
                AnalyticsTracker.trackButtonPress("voiceSearch/Done");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                str = "voice_search_cancelled";
            }
            if (str != null) {
                // Each outcome adds a single true flag to the voice search event before it is
                // sent.
                event.put(str, Boolean.valueOf(true));
                AnalyticsManager.getInstance().track(event);
            }
        }
    }

    /**
     * Shows the search bar only for SEARCH_LIST and pushes the sticky filter down by the bar
     * height, or by zero when the bar is hidden, so a search over urgent posts gets no search bar.
     * The search view binds to the adapter field, so callers assign this.adapter first.
     */
    private void updateSearchBar(PagedPostListAdapter adapter) {
        int searchBarHeight;
        if (adapter.postListType == PostListType.SEARCH_LIST) {
            this.searchView.setPostListAdapter(this.adapter);
            this.searchView.setVisibility(View.VISIBLE);
            searchBarHeight = this.getResources().getDimensionPixelSize(R.dimen.search_bar_height);
        } else {
            this.searchView.setVisibility(View.GONE);
            searchBarHeight = 0;
        }
        RelativeLayout.LayoutParams filterViewParams = (RelativeLayout.LayoutParams) this.filterView.getLayoutParams();
        filterViewParams.setMargins(0, searchBarHeight, 0, 0);
        this.filterView.setLayoutParams(filterViewParams);
    }

    @Override
    public final void hideNoPostView() {
        this.noPostView.setVisibility(View.GONE);
    }

    @Override
    public final void onDataRequested() {
        // Pull to refresh lands here: reset starts over from the first page, and the full-screen
        // loading view stays hidden.
        this.adapter.reset();
        this.loadingView.setVisibility(View.GONE);
    }

    @Override
    public final void onRefreshFinished() {
        try {
            this.swipeRefresh.setRefreshing(false);
            this.networkErrorView.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.GONE);
            // When more pages remain and at least one page has been loaded (postPageOffset above
            // zero), the grid scrolls to its current last visible position.
            if (!this.adapter.isFinished() && this.adapter.postPageOffset > 0) {
                int lastVisiblePosition = ((GridLayoutManager) this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                this.recyclerView.getLayoutManager().scrollToPosition(lastVisiblePosition);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void showNetworkUnavailable() {
        try {
            ((TextView) this.networkErrorView.findViewById(R.id.message)).setText(R.string.network_unavailable);
            this.networkErrorView.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.GONE);
            this.noPostView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public final void showConnectionFailed() {
        try {
            // Uses the same error layout as showNetworkUnavailable with a different message, and
            // leaves the empty-list view as it is.
            this.loadingView.setVisibility(View.GONE);
            ((TextView) this.networkErrorView.findViewById(R.id.message)).setText(R.string.connection_failed);
            this.networkErrorView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public final void showNoPostView() {
        try {
            this.swipeRefresh.setRefreshing(false);
            this.networkErrorView.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.GONE);
            this.noPostView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // adapter stays null until onActivityCreated, so the check skips cancelling for a fragment
        // stopped before then.
        if (this.adapter != null) {
            ApiClient.getInstance().cancelAll(this.adapter.pendingRequestId);
        }
    }

    @Override
    public final void showRetryPrompt() {
        try {
            this.loadingView.setVisibility(View.GONE);
            ((TextView) this.networkErrorView.findViewById(R.id.message)).setText(R.string.try_again);
            this.networkErrorView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_unavailable_layout:
                // The fade-out is attached to the error layout before it is hidden, and the
                // loading view shows while the retry runs.
                this.networkErrorView.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                this.networkErrorView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.VISIBLE);
                // With more than one item present the next page is requested; otherwise reset
                // reloads from the first page.
                if (this.adapter.getItemCount() > 1) {
                    this.adapter.startLoading();
                    return;
                } else {
                    this.adapter.reset();
                    return;
                }
        }
    }

    @Override
    public final void onRefresh() {
        // Jumping to position 10 first keeps the animated scroll back to the top to at most ten
        // items, whatever the current position.
        this.recyclerView.scrollToPosition(10);
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public final boolean isReady() {
        // GridLayoutManager extends LinearLayoutManager, so the cast holds; the result is true
        // only while item 0 is fully visible.
        return ((LinearLayoutManager) PostListFragment.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public final void onFilterApplied(String filterText, boolean isAnyFilterSelected, String categoryId, String filterQuery) { // updates the list after the filter dialog has changed the filter
        this.filterView.setFilterText(filterText);
        this.filterView.setFilterApplies(isAnyFilterSelected);
        this.filterQuery = filterQuery;
        // Resolves the category the same way onCreate does, with null or "-2" selecting the root
        // category.
        if (categoryId != null && !categoryId.equals("-2")) {
            this.category = CategoryRepository.getInstance().findByPath(categoryId);
        } else {
            this.category = CategoryRepository.getInstance().rootCategory;
        }
        this.fieldOrganizers = FieldOrganizer.buildFieldOrganizers(this.category, getActivity(), this.filterQuery);
        // A new adapter replaces the old one instead of updating it. listKind and searchQuery
        // carry over unchanged, and the scroll listener reaches the new adapter through the field.
        this.adapter = new PagedPostListAdapter(getActivity(), this.listKind, this.category, this, this.searchQuery, this.filterQuery);
        updateSearchBar(this.adapter);
        this.recyclerView.setAdapter(this.adapter);
        // The loading view stays up until one of the callbacks above hides it for the new adapter.
        this.loadingView.setVisibility(View.VISIBLE);
        this.adapter.reset();
    }

    @Override
    public final void jump() {
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag(FilterDialogFragment.TAG);
        // Any dialog already attached is removed in the same transaction, so only one filter
        // dialog is shown.
        if (prev != null) {
            ft.remove(prev);
        }
        // The back stack entry lets the back key close the dialog.
        ft.addToBackStack(null);
        // The dialog receives the category's joined ids, the current filter query and whether this
        // is a search list, and reports back through onFilterApplied.
        FilterDialogFragment fragment = FilterDialogFragment.newInstance(this.category.joinIds(), this.filterQuery, this.listKind == PostListType.SEARCH_LIST);
        fragment.listener = this;
        fragment.show(ft, FilterDialogFragment.TAG);
        BriravikApp.getInstance().getAnalyticsHolder();
        AnalyticsTracker.trackScreenView("/filter_dialog/");
        // The analytics event reads the adapter's filter query and tab name; any failure here is
        // caught after the dialog has already been requested.
        try {
            AnalyticsManager.getInstance().track(new EventBuilder().put("current_page", "/post_list/").put("filter_data", adapter.filterQuery).put("current_tab", adapter.getTabName()).setAction("action_click_filters"));
        } catch (Exception ignored) {
        }
    }

    @Override
    public final boolean handlesBackPress() {
        boolean handled = true;
        // While suggestions are visible or the search box has focus, back only closes the search
        // and counts as handled; otherwise the base class decides.
        boolean searchFocused = searchView.suggestionList.isShown() || searchView.searchEditText.isFocused();
        if (searchFocused) {
            this.searchView.dismissSearch();
        } else {
            handled = super.handlesBackPress();
        }
        return handled;
    }
}
