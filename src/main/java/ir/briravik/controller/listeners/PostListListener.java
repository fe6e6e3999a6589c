package ir.briravik.controller.listeners;

/**
 * The list callbacks of the signed-in user's posts screen, with its paging and refresh states.
 */
public interface PostListListener extends BaseListController {
    void showLoadMore();
    void hideLoadMore();
    void onDataRefreshed();
}
