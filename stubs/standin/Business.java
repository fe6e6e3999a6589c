package standin;

/** Stand-in for the backend's business cards (issue 16). */
public final class Business {

    private Business() {
    }

    static void install() throws Exception {
    }
}
