/*
 * Shows the user's bookmarked posts in a grid for one category and lets the user switch category
 * through a chooser dialog. BookmarkAdapter receives this fragment as its BaseListController, and
 * the show* methods switch which of the loading, empty, network-error and grid views is visible.
 * Views are looked up in onViewCreated and the adapter is built in onActivityCreated, so these
 * methods expect both steps to have run. Picking another category opens a new bookmarks screen
 * through a deep link instead of reloading in place. Tapping the network-error view retries with a
 * fresh adapter.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.controller.adapter.CategoryListAdapter;
import ir.briravik.controller.postlist.BookmarkAdapter;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.post.Category;
import ir.briravik.category.CategoryRepository;
import ir.briravik.dialog.ChooserDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;

import java.util.List;

public final class BookmarksFragment extends BaseFragment implements View.OnClickListener, BaseListController {
    private RecyclerView recyclerView;
    private View loadingLayout;
    private View networkUnavailableLayout;
    private View noPostView;
    private Button filterButton;

    /**
     * Created in onActivityCreated and replaced by a new instance for the same category on each
     * retry from the network-error view.
     */
    BookmarkAdapter adapter;
    /**
     * Category whose bookmarks are shown. It comes from the cat_id argument and is 0 when no
     * arguments were given.
     */
    int categoryId;
    private String categoryName;

    /**
     * Stores the category in the arguments so it survives fragment re-creation; onCreate reads it
     * back under the same cat_id and cat_name keys.
     */
    public static BookmarksFragment newInstance(int categoryId, String categoryName) {
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        args.putInt("cat_id", categoryId);
        args.putString("cat_name", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("cat_id");
            categoryName = getArguments().getString("cat_name");
        }
        // Its return value is not used before the screen view is tracked.
        BriravikApp.getInstance().getAnalyticsHolder();
        AnalyticsTracker.trackScreenView("/bookmarks/");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmaked_posts, container, false);
        return view;
    }

    @Override
    public final void showContent() {
        // The filter button gets its listener only here, so it does nothing until showContent has
        // run at least once; each later call replaces the listener.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // This is the adapter's own list, so inserting the root category at index 0
                // changes it in place; the contains check stops repeated taps from adding it
                // twice.
                final List<Category> filterableCategories = adapter.categories;
                Category rootCategory = CategoryRepository.getInstance().rootCategory;
                if (!filterableCategories.contains(rootCategory)) {
                    filterableCategories.add(0, rootCategory);
                }
                final ChooserDialog chooserDialog = new ChooserDialog(getActivity(), new CategoryListAdapter(getActivity(), filterableCategories), R.string.bookmark_filter_chooser);
                chooserDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Positions index the same list handed to CategoryListAdapter, so position
                        // 0 is the root category after the insert above.
                        Category category = filterableCategories.get(position);
                        // Picking the category that is already shown only closes the dialog.
                        if (category.getId() == categoryId) {
                            chooserDialog.dialog.dismiss();
                            return;
                        }
                        chooserDialog.dialog.dismiss();
                        int id = category.getId();
                        String name = category.getName().toString();
                        // Opens a new bookmarks screen through a briravik_af deep link limited to
                        // this package. The name is URI-encoded so it cannot break the query: id
                        // 12 named "A & B" gives ?id=12&name=A%20%26%20B.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("briravik_af://bookmarks/?id=" + id + "&name=" + Uri.encode(name)));
                        intent.setPackage("af.briravik");
                        startActivity(intent);
                    }
                });
                chooserDialog.show();
            }
        });
        // Hides only the loading and empty views; the network-error layout keeps its current
        // visibility.
        this.loadingLayout.setVisibility(View.GONE);
        this.noPostView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.post_grid);
        this.loadingLayout = view.findViewById(R.id.loading_layout);
        this.noPostView = view.findViewById(R.id.no_post);
        this.filterButton = (Button) view.findViewById(R.id.filter);
        // With no arguments, categoryName is null and the button shows empty text.
        this.filterButton.setText(this.categoryName);
        this.networkUnavailableLayout = view.findViewById(R.id.network_unavailable_layout);
        // The whole network-error layout acts as the retry target handled in onClick.
        this.networkUnavailableLayout.setOnClickListener(this);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column count comes from a resource, so it can differ by screen configuration.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.post_list_columns));
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        // The fragment passes itself as BaseListController along with the chosen category, so the
        // adapter can report its state through the show* methods below.
        this.adapter = new BookmarkAdapter(getActivity(), this, this.categoryId);
        this.recyclerView.setAdapter(this.adapter);
        setTitle(R.string.side_menu_bookmarks);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Each time the screen stops, a pending token validation request is cancelled.
        ApiClient.getInstance().cancelAll(ApiMethod.VALIDATE_TOKENS);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the padding is refreshed; the column count set in onActivityCreated is not
        // recomputed.
        int margin = getResources().getDimensionPixelSize(R.dimen.post_list_margin);
        this.recyclerView.setPadding(margin, 0, margin, 0);
    }

    @Override
    public final void showLoading() {
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.noPostView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
    }

    @Override
    public final void showEmpty() {
        this.loadingLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
        this.noPostView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showNetworkUnavailable() {
        // Exceptions are swallowed, so a call made before the views exist or after they are gone
        // does nothing.
        try {
            this.loadingLayout.setVisibility(View.GONE);
            this.networkUnavailableLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void showConnectionFailed() {
        try {
            this.loadingLayout.setVisibility(View.GONE);
            ((TextView) this.networkUnavailableLayout.findViewById(R.id.message)).setText(R.string.connection_failed);
            this.networkUnavailableLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onLoadFinished() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2781 with RESULT_OK means a post was removed and is dropped from the list
        // by its token. The null check covers results that arrive before the adapter exists.
        if (requestCode == 2781 && resultCode == Activity.RESULT_OK && this.adapter != null) {
            this.adapter.removeByToken(data.getStringExtra("post_token"));
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.network_unavailable_layout:
                // The retry fades the error view out, shows loading and replaces the adapter with
                // a new one for the same category.
                this.networkUnavailableLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                this.networkUnavailableLayout.setVisibility(View.GONE);
                this.loadingLayout.setVisibility(View.VISIBLE);
                this.adapter = new BookmarkAdapter(getActivity(), this, this.categoryId);
                this.recyclerView.setAdapter(this.adapter);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onRefresh() {
        // Scrolls the grid back to its first item.
        this.recyclerView.scrollToPosition(0);
    }

    @Override
    public final boolean isReady() {
        // GridLayoutManager extends LinearLayoutManager, so the cast holds. An empty grid returns
        // false because the first fully visible position is then -1.
        return ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
    }

}
