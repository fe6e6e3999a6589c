package ir.briravik.category;

/**
 * The local post lists in table posts; a row of list k is stored with type k - 1.
 */
public final class PostListKeys {

    public static final int MY_POSTS = 1;
    public static final int BOOKMARKS = 2;
    public static final int TEMPORARY = 3;
    public static final int RECENTLY_VIEWED = 4;

    /** The number of lists. */
    public static final int keyCount = 4;

    private PostListKeys() {
    }
}
