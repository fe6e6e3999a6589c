/*
 * Image in the gallery queue: its file, an index that sets its place in the gallery order, and an
 * optional label. deleteFile removes the file only if it exists.
 */
package ir.briravik.controller.fieldorganizer.image;

import java.io.File;

public final class ImageEntry {
    File file;
    int index;
    String label;
    private String fileName;
    public ImageEntry(File file, int index, String label) {
        this.file = file;
        this.index = index;
        this.label = label;
        this.fileName = this.file.getName();
    }

    public final void deleteFile() {
        if (this.file.exists()) {
            this.file.delete();
        }
    }
}
