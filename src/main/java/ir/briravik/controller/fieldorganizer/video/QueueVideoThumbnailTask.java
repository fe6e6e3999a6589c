package ir.briravik.controller.fieldorganizer.video;

import java.io.File;

final class QueueVideoThumbnailTask implements Runnable {
    final VideoThumbnailCallback callback;
    final File file;

    QueueVideoThumbnailTask(VideoThumbnailCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public final void run() {
        // Position and link come from the RemoteVideoItem at the same index, so items and index must
        // stay in step.
        VideoItem videoItem = new VideoItem(this.file, ((RemoteVideoItem) this.callback.task.items.get(this.callback.task.index)).position, ((RemoteVideoItem) this.callback.task.items.get(this.callback.task.index)).link);
        // REMOTE priority marks this as a server thumbnail, unlike the LOCAL files queued in the
        // constructor.
        this.callback.task.picker.queue.addItem(videoItem, ThumbnailPriority.REMOTE);
    }
}
