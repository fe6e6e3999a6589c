/*
 * Starts the fileinfo request for one remote video id and passes VideoThumbnailCallback the
 * picker, index and shared list. The callback uses these to save and queue the thumbnail.
 */
package ir.briravik.controller.fieldorganizer.video;

import ir.briravik.d.callback.CallbackRunner;

import java.util.ArrayList;

final class VideoThumbnailTask implements Runnable {
    final VideoPicker picker;
    final String fileId;
    final int index;
    /**
     * Shared with the callback, which appends saved thumbnails here up to picker.maxCount.
     */
    final ArrayList files;
    final ArrayList items;

    VideoThumbnailTask(VideoPicker picker, String fileId, int index, ArrayList files, ArrayList items) {
        this.picker = picker;
        this.fileId = fileId;
        this.index = index;
        this.files = files;
        this.items = items;
    }

    @Override
    public final void run() {
        try {
            final String url = "https://aparat.com/etc/api/fileinfo/file_id/" + this.fileId;
            CallbackRunner.execute(url, new VideoThumbnailCallback(this));
        } catch (Exception e) {
        }
    }
}
