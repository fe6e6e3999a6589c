/*
 * Fixed set of toolbar actions, each holding a view id, an icon drawable, a title string and
 * whether it is drawn as a text button instead of an icon. ToolbarController builds a view for
 * each constant it adds and writes that view back into the constant, so this shared field holds
 * whichever view was built last for that action.
 */
package ir.briravik.widget.toolbar;

import af.briravik.R;

import android.view.View;

public enum ActionItem {
    ACTION_CREATE_POST(R.id.action_item_add,
            R.drawable.ic_action_content_add,
            R.string.actionbar_add_post, true),
    ACTION_SHARE(R.id.action_item_share, R.drawable.ic_action_social_share, R.string.actionbar_share_post,
            false),
    ACTION_SEARCH(R.id.action_item_search, R.drawable.ic_action_action_search, R.string.actionbar_search,
            false),
    ACTION_FILTER(R.id.action_item_filter, R.drawable.ic_action_filter, R.string.actionbar_filter, false),
    ACTION_SEND(R.id.action_item_send, R.drawable.ic_action_action_done, R.string.actionbar_send, true),
    ACTION_OK(R.id.action_item_ok, R.drawable.ic_action_action_done, R.string.ok, true),
    ACTION_SAVE_DRAFT(R.id.action_item_draft, R.drawable.ic_action_content_save,
            R.string.actionbar_save_draft, false),
    ACTION_DISCARD(R.id.action_item_discard, R.drawable.ic_action_navigation_close,
            R.string.actionbar_discard,
            false),
    ACTION_CANCEL(R.id.action_item_cancel, R.drawable.ic_action_navigation_close,
            R.string.cancel,
            false),
    /**
     * An icon resource of 0 means no icon; in text mode the controller then centres the title
     * instead of attaching a drawable.
     */
    ACTION_CONTACT(R.id.action_item_contact, 0,
            R.string.actionbar_contact, true),
    ACTION_REPORT(R.id.action_item_report, 0,
            R.string.actionbar_report, true),
    ACTION_MENU(R.id.action_item_menu, R.drawable.ic_action_navigation_setting, R.string.actionbar_more_menu,
            false),
    /**
     * Built by the no-argument constructor, which supplies the bookmark id, outline icon and
     * title.
     */
    ACTION_BOOKMARK,
    ACTION_LOGOUT(R.id.action_item_logout,R.drawable.ic_action_bar_logout,R.string.logout,false),
    ACTION_DELETE_ALL(R.id.action_delete_all,R.drawable.ic_action_action_delete,R.string.action_delete_all,false)
    ;

    public int itemId;
    /**
     * Assigned by ToolbarController.addActions; it is not final and is overwritten each time the
     * action is added to a toolbar.
     */
    View view;
    int iconRes;
    boolean showAsText;
    /**
     * -1 means no overlay; only the no-argument constructor sets a real drawable here.
     */
    private int overlayIcon = -1;
    int titleRes;

    private ActionItem(int itemId, int iconRes, int titleRes, boolean showAsText) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.showAsText = showAsText;
        this.itemId = itemId;
    }

    /**
     * Delegates to the main constructor first, then sets the filled bookmark drawable as the
     * overlay.
     */
    private ActionItem() {
        this(R.id.action_item_bookmark, R.drawable.ic_action_action_bookmark_outline, R.string.bookmark,
                false);
        overlayIcon = R.drawable.ic_action_action_bookmark;
    }
}
