package ir.briravik.controller.fieldorganizer.video;

/**
 * Where a video in the queue came from: added by the user now, left in the local post folder, or
 * on the remote host.
 */
final class ThumbnailPriority {
    static final int USER_ADDED = 0;
    static final int LOCAL = 1;
    static final int REMOTE = 2;

    private ThumbnailPriority() {
    }
}
