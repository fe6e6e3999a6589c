/*
 * Shows recently viewed posts in a grid driven by RecentPostsController, which calls back through
 * the BaseListController methods to switch between the loading, post list, empty and network-error
 * views. onActivityCreated installs the layout manager and the controller, and asks the controller
 * for posts only when the store marks the recently viewed list as incomplete. Tapping the
 * network-error view retries by installing a fresh controller.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.controller.postlist.RecentPostsController;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.category.PostListKeys;
import ir.briravik.category.PostStore;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.widget.BriravikToast;

public final class RecentPostsFragment extends BaseFragment implements View.OnClickListener, BaseListController {

	public static RecentPostsFragment newInstance() {
		return new RecentPostsFragment();
	}

	private RecyclerView postList;
	private View loadingView;
	private View emptyView;
	private View networkErrorView;

	public RecentPostsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen view is tracked in onCreate, once per creation of the fragment.
		BriravikApp.getInstance().getAnalyticsHolder();
		AnalyticsTracker.trackScreenView("/recent/");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recent_posts, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		postList = (RecyclerView) view.findViewById(R.id.post_grid);
		loadingView = view.findViewById(R.id.loading_layout);
		emptyView = view.findViewById(R.id.no_post);
		networkErrorView = view.findViewById(R.id.network_unavailable_layout);
		// Only the network-error view is clickable; onClick uses it as the retry button.
		networkErrorView.setOnClickListener(this);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The column count comes from a resource integer, so it can differ by screen
		// configuration.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), this.getResources().getInteger(R.integer.post_list_columns));
		postList.setLayoutManager(layoutManager);
		postList.setHasFixedSize(true);
		// The fragment is passed as the controller's BaseListController, so the controller drives
		// the show methods below.
		final RecentPostsController adapter = new RecentPostsController(getActivity(), this);
		postList.setAdapter(adapter);

		// A complete store needs no request; otherwise a restoring toast is shown and the list is
		// fetched.
		if (!PostStore.INSTANCE.isDataComplete(PostListKeys.RECENTLY_VIEWED)) {
			BriravikToast.show(getActivity(), getString(R.string.restoring_posts));
			adapter.requestPostList();
		}
		setTitle(R.string.side_menu_recent_posts);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the horizontal padding is reset from the margin dimension; the vertical padding is
		// forced to zero.
		final int padding = getResources().getDimensionPixelSize(R.dimen.post_list_margin);
		postList.setPadding(padding, 0, padding, 0);
	}

	@Override public void onStop() {
		super.onStop();
		// Pending VALIDATE_TOKENS calls are cancelled whenever the screen stops.
		ApiClient.getInstance().cancelAll(ApiMethod.VALIDATE_TOKENS);
	}

	@Override public boolean isReady() {
		// The cast works because GridLayoutManager extends LinearLayoutManager. The result is true
		// only when item 0 is fully visible; an empty list gives -1, so false.
		return ((LinearLayoutManager) postList.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
	}


	@Override public void onRefresh() {
		postList.scrollToPosition(0);
	}

	@Override public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		postList.setVisibility(View.GONE);
	}

	@Override public void showPosts() {
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		postList.setVisibility(View.VISIBLE);
	}

	@Override public void showNetworkError() {
		// Exceptions are swallowed, for example when this is called before onViewCreated has set
		// the views.
		try {

			loadingView.setVisibility(View.GONE);
			networkErrorView.setVisibility(View.VISIBLE);

		} catch (Exception ignore) {
		}
	}

	/**
	 * Same as showNetworkError, but first replaces the message with connection_failed.
	 */
	@Override public void showConnectionError() {
		try {

			loadingView.setVisibility(View.GONE);
			((TextView) networkErrorView.findViewById(R.id.message)).setText(R.string.connection_failed);
			networkErrorView.setVisibility(View.VISIBLE);

		} catch (Exception ignore) {
		}
	}

	@Override public void showEmpty() {
		loadingView.setVisibility(View.GONE);
		postList.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.network_unavailable_layout:
				networkErrorView.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				networkErrorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				// A new controller replaces the old adapter; that is the whole retry, with no
				// direct call to requestPostList.
				RecentPostsController itemAdapter = new RecentPostsController(getActivity(), this);
				postList.setAdapter(itemAdapter);
				break;
		}
	}

	@Override
	public void onPostsCleared() {
	}

}
