package ir.briravik.app.fragment;

/**
 * How a category list is built and shown. The value doubles as the list mode of
 * CategoryListAdapter and the config of CategoryRepository.getChildren. Choosers pass it along as
 * an index into values() ("categoryFilterType" = value - 1), so values()[i] is i + 1.
 */
public final class CategoryConfig {
    /** An "all" item first, then the children. */
    public static final int WITH_ALL_ITEM = 1;
    /** The children only. */
    public static final int NO_SPECIAL_ITEMS = 2;
    /** Choosing a category for a new post: children plus "misc", with the price badge. */
    public static final int MODE_NEW_POST = 3;
    /** Children plus "misc", without the price badge. */
    public static final int MODE_PURCHASE = 4;
    /** Children plus "misc", without the drill-down arrow. */
    public static final int MODE_NO_ARROW = 5;

    /** The filter dialog's category chooser. */
    public static final int TOP_LEVEL = WITH_ALL_ITEM;
    /** The post form's category chooser. */
    public static final int FILTER_TYPE = MODE_NEW_POST;
    /** The sub-category strip above a post list. */
    public static final int config = MODE_NO_ARROW;
    /** The categories grid. */
    public static final int listType = NO_SPECIAL_ITEMS;

    private CategoryConfig() {
    }

    public static int[] values() {
        return new int[]{WITH_ALL_ITEM, NO_SPECIAL_ITEMS, MODE_NEW_POST, MODE_PURCHASE, MODE_NO_ARROW};
    }
}
