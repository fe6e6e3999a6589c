package ir.briravik.business.controller.fieldorganizer.image;

import java.io.File;

/**
 * This class acts as data structure to store a new uploaded photo until post is submitted.
 */
public final class PendingPhoto {
    /**
     * position -1 marks a photo that has no server index.
     */
    File file;
    int position;
    String caption;

    private String name;

    /**
     * @param imagePath An image file to set.
     * @param imagePosition Position of the image to set.
     * @param newCaption Caption of the image, may be <code>null</code>.
     */
    public PendingPhoto(File imagePath, int imagePosition, String newCaption) {
        this.file = imagePath;
        this.position = imagePosition;
        this.caption = newCaption;

        // The name is taken from the file once, at construction.
        this.name = file.getName();
    }

    /**
     * Deletes the photo file.
     */
    public final void delete() {
        // Deleting a file that is already gone does nothing.
        if(this.file.exists()) {
            this.file.delete();
        }
    }
}
