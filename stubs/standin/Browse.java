package standin;

/** Stand-in for the backend's post lists, search, search suggestions and predictions (issue 12). */
public final class Browse {

    private Browse() {
    }

    static void install() throws Exception {
    }
}
