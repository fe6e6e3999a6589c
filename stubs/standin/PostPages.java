package standin;

/** Stand-in for the backend's a post's page: view, contact, report, captcha guard, managing one's own post and paying (issue 14). */
public final class PostPages {

    private PostPages() {
    }

    static void install() throws Exception {
    }
}
