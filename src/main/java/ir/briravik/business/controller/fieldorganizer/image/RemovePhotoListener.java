package ir.briravik.business.controller.fieldorganizer.image;

import android.view.View;

/**
 * This class is the click listener for remove photo button.
 */
public final class RemovePhotoListener implements View.OnClickListener {
    final PhotoGalleryAdapter adapter;
    private PendingPhoto photo;

    /**
     *
     * @param adapter Adapter of PhotoGallery.
     * @param photo Photo to remove.
     */
    public RemovePhotoListener(PhotoGalleryAdapter adapter, PendingPhoto photo) {
        this.adapter = adapter;
        this.photo = photo;
    }

    @Override
    public final void onClick(View view) {
        // The file is deleted before any list is updated.
        photo.delete();
        // A photo without a server index is removed from previouslyNewImages by caption if it has
        // one, and otherwise from newImages, as is a photo added now. A photo with a server index
        // has that index recorded in deletedIndexes.
        if (photo.position == -1 || adapter.newImages.contains(photo)) {
            if (photo.caption != null) {
                adapter.previouslyNewImages.remove(photo.caption);
            } else {
                adapter.newImages.remove(photo);
            }
        }
        else
            adapter.deletedIndexes.add(photo.position);
        adapter.pendingPhotos.remove(photo);
        // Re-sorting refreshes the gallery and the picker state after removal.
        adapter.sortPhotos();
    }
}
