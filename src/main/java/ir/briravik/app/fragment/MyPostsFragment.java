/*
 * Shows the signed-in user's posts in a grid whose adapter is a MyPostListController, which
 * reports back through the PostListListener callbacks that switch between the loading view, the
 * grid and the empty view. onViewCreated looks up the views, and onActivityCreated then attaches
 * the layout manager and the controller, so later callbacks rely on both having run. A login panel
 * shows the session phone number and turns its button into logout when authenticated. The list
 * reloads on resume and on swipe, and pending user-post-list requests are cancelled when the
 * fragment stops.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.postlist.MyPostListController;
import ir.briravik.controller.billing.BillingHelper;
import ir.briravik.controller.billing.PurchaseRecoverer;
import ir.briravik.controller.listeners.PostListListener;
import ir.briravik.auth.AuthManager;
import ir.briravik.dialog.MultiButtonDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.widget.SwipeRefreshLayout;

public final class MyPostsFragment extends BaseFragment implements View.OnClickListener, PostListListener {
  private ViewGroup loginLayout;

  /**
   * Built in onActivityCreated and rebuilt after the login result; onResume and the swipe gesture
   * call reset on it to reload the list.
   */
  private MyPostListController postListController;

  private RecyclerView postGrid;

  private View loadingLayout;

  private View noPostView;

  private SwipeRefreshLayout swipeRefreshLayout;

  public static MyPostsFragment newInstance() {
    return new MyPostsFragment();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_my_posts, container, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.loginLayout = (ViewGroup)view.findViewById(R.id.login_layout);
    // The login panel starts hidden.
    loginLayout.setVisibility(View.GONE);
    view.findViewById(R.id.login_button).setOnClickListener(this);
    postGrid = ((RecyclerView)view.findViewById(R.id.post_grid));
    loadingLayout = view.findViewById(R.id.loading_layout);
    noPostView = view.findViewById(R.id.no_post);
    view.findViewById(R.id.login_button).setOnClickListener(this);
    swipeRefreshLayout = ((SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout));
    swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
    swipeRefreshLayout.setColorSchemeResources(new int[] { R.color.red_high });
    BriravikApp.getInstance().getAnalyticsHolder();
    AnalyticsTracker.trackScreenView("/my-posts/");
  }

  @Override
  public final void showLoading() {
    loadingLayout.setVisibility(View.VISIBLE);
    noPostView.setVisibility(View.GONE);
    postGrid.setVisibility(View.GONE);
  }

  @Override
  public final void showPosts() {
    // The callback is ignored once the fragment has no activity; showLoading and showNoPosts have
    // no such check.
    if (getActivity() == null) {
      return;
    }
    loadingLayout.setVisibility(View.GONE);
    noPostView.setVisibility(View.GONE);
    postGrid.setVisibility(View.VISIBLE);
    // Ends the swipe spinner once the list has settled, whether the load was started by a swipe or
    // not.
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public final void showLoadMore() {}

  @Override
  public final void hideLoadMore() {}

  @Override
  public final void showNoPosts() {
    loadingLayout.setVisibility(View.GONE);
    postGrid.setVisibility(View.GONE);
    noPostView.setVisibility(View.VISIBLE);
    // Same as in showPosts: the spinner stops whether the list came back empty or full.
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public final void onStop() {
    super.onStop();
    // Every pending request of the user post list method is cancelled when the fragment stops.
    ApiClient.getInstance().cancelAll(ApiMethod.USER_POST_LIST);
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    new ProgressDialog(getActivity()).setCancelable(false);
    PurchaseRecoverer.newInstance().startRecovery();
    // The column count comes from an integer resource, so it can differ by configuration; isReady
    // later casts this manager to LinearLayoutManager, which GridLayoutManager extends.
    GridLayoutManager localGridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.post_list_columns));
    postGrid.setLayoutManager(localGridLayoutManager);
    postGrid.setHasFixedSize(true);
    postListController = new MyPostListController(getActivity(), this);
    postGrid.setAdapter(postListController);
    setTitle(R.string.side_menu_my_posts);
    // The panel becomes visible here; when not authenticated, its text and button keep their
    // layout defaults.
    loginLayout.setVisibility(View.VISIBLE);
    // The session phone is converted to Persian digits before it is formatted into the string.
    if (AuthManager.isAuthenticated()) {
      ((TextView)loginLayout.findViewById(R.id.login_text)).setText(getString(R.string.loggined_to_briravik_with_, new Object[] { NumberFormatUtils.toPersianDigits(AuthManager.getSession().phone) }));
      ((Button)loginLayout.findViewById(R.id.login_button)).setText(R.string.logout);
    }
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The margin dimension is read again so that the horizontal padding follows the new
    // configuration; vertical padding is set to zero.
    int margin = getResources().getDimensionPixelSize(R.dimen.post_list_margin);
    postGrid.setPadding(margin, 0, margin, 0);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Each resume reloads the list, including the first one after onActivityCreated.
    postListController.reset();
    if (AuthManager.isAuthenticated()) {
      ((TextView)loginLayout.findViewById(R.id.login_text)).setText(getString(R.string.loggined_to_briravik_with_, new Object[] { NumberFormatUtils.toPersianDigits(AuthManager.getSession().phone) }));
      ((Button)loginLayout.findViewById(R.id.login_button)).setText(R.string.logout);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    BillingHelper billingHelper = BriravikApp.getInstance().getController();
    // The billing helper gets the result first; the request code is checked only when there is no
    // helper or it did not handle the result.
    if ((billingHelper == null) || (!billingHelper.handleActivityResult(requestCode, resultCode, data))) {
      // 100 is the request code of the login screen started from onClick
      switch (requestCode) {
        default:
          return;
        case 100:
      }
      // A fresh controller replaces the adapter so that the list follows the new login state.
      postListController = new MyPostListController(getActivity(), this);
      postGrid.setAdapter(postListController);
      if (AuthManager.isAuthenticated()) {
        ((TextView)loginLayout.findViewById(R.id.login_text)).setText(getString(R.string.loggined_to_briravik_with_, new Object[] { NumberFormatUtils.toPersianDigits(AuthManager.getSession().phone) }));
        ((Button)loginLayout.findViewById(R.id.login_button)).setText(R.string.logout);
        return;
      }
    }
  }

  @Override
  public final void onDataRefreshed() {}

  @Override
  public final void onClick(View view) {
    if (AuthManager.isAuthenticated()) {
      // When authenticated, the button asks for confirmation; yes logs out, dismisses the dialog
      // and goes back through the activity.
      new MultiButtonDialog(getActivity(), R.string.logout, R.string.dialog_exit_account, R.string.yes, 0, R.string.no, false)
      {
        @Override
        public final void onNegative() {
          dialog.dismiss();
        }

        @Override
        public final void onNeutral() {
        }

        @Override
        public final void onPositive() {
          AuthManager.logout();
          dialog.dismiss();
          activity.onBackPressed();
        }
      }
.show();
      return;
    }
    Intent intent = DeepLinkIntents.loginIntent(9008, "my_posts");
    // Request code 100 matches the case handled in onActivityResult.
    getActivity().startActivityForResult(intent, 100);
  }

  @Override
  public final void onRefresh() {
    // Scrolls the grid back to its first item.
    postGrid.scrollToPosition(0);
  }

  @Override
  public final boolean isReady() {
    // True only when item 0 is fully visible, that is, when the grid sits at its top.
    return ((LinearLayoutManager)postGrid.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
  }

  // Swipe-to-refresh callback: reloads the post list. Registered by reference, as onRefresh is
  // taken by Toggleable.
  public final void onSwipeRefresh() {
    postListController.reset();
  }
}
