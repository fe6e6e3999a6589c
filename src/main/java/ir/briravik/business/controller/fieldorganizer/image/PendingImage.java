/*
 * Holds one image to download: its URL, server index (-1 for new uploads) and upload name.
 */
package ir.briravik.business.controller.fieldorganizer.image;

final class PendingImage {
    final ImagePicker owner;
    String url;
    int index;
    String name;

    PendingImage(final ImagePicker owner, String url, int index, String name) {
        this.owner = owner;
        this.url = url;
        this.index = index;
        this.name = name;
    }
}
