/*
 * Holds one image fetch for ImagePicker: its URL, a slot index (-1 for previously uploaded images)
 * and, for those images, their name.
 */
package ir.briravik.controller.fieldorganizer.image;

final class ImageDownload {
    final ImagePicker owner;
    String url;
    int index;
    String name;

    ImageDownload(ImagePicker owner, String url, int index, String name) {
        this.owner = owner;
        this.url = url;
        this.index = index;
        this.name = name;
    }
}
