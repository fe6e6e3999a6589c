package ir.briravik.business.controller.fieldorganizer.image;

/**
 * Where a photo given to PhotoGalleryAdapter.addPhoto comes from. Only NEW photos are uploaded
 * when an existing card is edited.
 */
final class PhotoSource {
    static final int LOCAL = 0;
    static final int SERVER = 1;
    static final int NEW = 2;
}
