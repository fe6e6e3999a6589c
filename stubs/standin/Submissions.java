package standin;

/** Stand-in for the backend's submitting and editing posts, photo upload and the video host (issue 15). */
public final class Submissions {

    private Submissions() {
    }

    static void install() throws Exception {
    }
}
