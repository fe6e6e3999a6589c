package standin;

/** Stand-in for the backend's lists of a user's own posts and its checks of stored post tokens (issue 13). */
public final class UserPosts {

    private UserPosts() {
    }

    static void install() throws Exception {
    }
}
