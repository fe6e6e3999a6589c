/*
 * Runs on the picker's handler after a download is saved, and adds the file to the upload queue as
 * a DOWNLOADED entry carrying the index and name of its ImageDownload.
 */
package ir.briravik.controller.fieldorganizer.image;

import java.io.File;

final class QueueDownloadedImageTask implements Runnable {
    final ImageDownloadTask owner;
    final File file;

    QueueDownloadedImageTask(ImageDownloadTask owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void run() {
        ImageEntry entry = new ImageEntry(file, ((ImageDownload) owner.items.get(owner.index)).index, ((ImageDownload) owner.items.get(owner.index)).name);
        owner.owner.uploadQueue.addEntry(entry, UploadPriority.DOWNLOADED);
    }
}
