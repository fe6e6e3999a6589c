package ir.briravik;

/**
 * Build-time switches of the app.
 */
public final class AppConfig {

    /** Debug build: MetaUpdater then adds a chat input field to the bundled fields. */
    public static final boolean DEBUG = false;

    /** Chat is offered (it also needs API 16 or later at each use). */
    public static final boolean chatEnabled = true;

    /** Business cards are offered (they also need API 16 or later). */
    public static final boolean businessEnabled = true;

    private AppConfig() {
    }
}
