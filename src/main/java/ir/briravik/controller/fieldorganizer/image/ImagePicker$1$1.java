package ir.briravik.controller.fieldorganizer.image;

import java.io.File;

/**
 * Queues a downloaded file with its remote index and name. name is null for numbered images, and
 * index is -1 for those listed under "new".
 */
final class ImagePicker$1$1 implements Runnable {
    final ImagePicker$1 owner;
    final File file;

    ImagePicker$1$1(ImagePicker$1 owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void run() {
        ImageEntry entry = new ImageEntry(file, ((ImageDownload) owner.items.get(owner.index)).index, ((ImageDownload) owner.items.get(owner.index)).name);
        owner.owner.uploadQueue.addEntry(entry, UploadPriority.DOWNLOADED);
    }
}
