package ir.briravik.controller.fieldorganizer.image;

import android.view.View;

/**
 * Removes one thumbnail and records the removal where the upload step reads it.
 */
public final class EntryRemoveListener implements View.OnClickListener {
    private ImageEntry entry;
    final ImageGalleryAdapter adapter;

    public EntryRemoveListener(ImageGalleryAdapter adapter, ImageEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    final public void onClick(View view) {
        this.entry.deleteFile();
        // With index -1, a label means a previous image. An image added now, or one with index -1
        // and no label, is a new one. Otherwise the index is recorded as deleted.
        if (this.entry.index == -1 || this.adapter.newEntries.contains(this.entry)) {
            if (this.entry.label != null) {
                this.adapter.previousImages.remove(this.entry.label);
            } else {
                this.adapter.newEntries.remove(this.entry);
            }
        } else {
            this.adapter.deletedIndexes.add(this.entry.index);
        }

        this.adapter.entries.remove(this.entry);
        // Resorting refreshes the rows and the picker's button state.
        this.adapter.sortAndRefresh();
    }
}
