package standin;

/** Stand-in for the backend's the web pages under BASE_WEB_URL and the APK download (issue 11). */
public final class Web {

    private Web() {
    }

    static void install() throws Exception {
    }
}
