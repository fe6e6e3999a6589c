package ir.briravik.controller.fieldorganizer.image;

/**
 * Where an image in the upload queue came from: picked now, left in the local post folder, or
 * downloaded from the post being edited.
 */
final class UploadPriority {
    static final int NEW = 0;
    static final int LOCAL = 1;
    static final int DOWNLOADED = 2;

    private UploadPriority() {
    }
}
