/*
 * Sorts ImageEntry objects by ascending index, so -1 entries come first. It compares the indexes
 * rather than subtracting them, and equal indexes give 0.
 */
package ir.briravik.controller.fieldorganizer.image;

import java.util.Comparator;

final class ImageEntryComparator implements Comparator {
    final ImageGalleryAdapter adapter;

    ImageEntryComparator(ImageGalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    final public int compare(Object first, Object second) {
        ImageEntry firstEntry = (ImageEntry) first;
        ImageEntry secondEntry = (ImageEntry) second;
        return firstEntry.index > secondEntry.index ? 1 : (firstEntry.index < secondEntry.index ? -1 : 0);
    }
}
