package ir.briravik.controller.listeners;

/**
 * Callbacks from a list adapter or controller to the screen that shows the list. Each screen
 * overrides the states it shows; the others do nothing.
 */
public interface BaseListController {
    default void showLoading() {}
    default void showContent() {}
    default void showPosts() {}
    default void showEmpty() {}
    default void showNoPosts() {}
    default void showNetworkUnavailable() {}
    default void showNetworkError() {}
    default void showConnectionFailed() {}
    default void showConnectionError() {}
    default void onLoadFinished() {}
    default void onPostsCleared() {}
    // PostListFragment
    default void onDataRequested() {}
    default void hideNoPostView() {}
    default void showNoPostView() {}
    default void onRefreshFinished() {}
    default void showRetryPrompt() {}
    // BusinessCreateFragment
    default void hideProgress() {}
    default void refreshFields() {}
    default void onEmpty() {}
    default void onRetry() {}
    default void dismissProgressDialog() {}
}
