/*
 * Turns a fileinfo JSON response into a local thumbnail. It reads fileinfo.thumb_link, downloads
 * and decodes that image, and saves it as a PNG in picker.editDir. The file is added to the task's
 * shared list only while the list is below picker.maxCount, and it is then queued on
 * picker.handler, because the fetch calls this callback on its background thread.
 */
package ir.briravik.controller.fieldorganizer.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ir.briravik.d.callback.JsonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

final class VideoThumbnailCallback implements JsonCallback {
    final VideoThumbnailTask task;

    VideoThumbnailCallback(VideoThumbnailTask task) {
        this.task = task;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        try {
            String thumbLink = response.getJSONObject("fileinfo").getString("thumb_link");
            InputStream inputStream = (InputStream) new URL(thumbLink).getContent();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // decodeStream returns null for data it cannot read; throwing sends that case to the
            // catch, so nothing is saved.
            if (bitmap == null) {
                throw new IOException("Thumbnail could not be decoded: " + thumbLink);
            }
            // Named by the task's index, so index 2 gives "video2"; a later save with the same
            // index overwrites it.
            File file = new File(task.picker.editDir, "video" + task.index);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            // The cap is checked after saving. With maxCount 3 and three files already listed, the
            // new file is deleted.
            if (task.files.size() < task.picker.maxCount) {
                task.files.add(file);
                task.picker.handler.post(new QueueVideoThumbnailTask(this, file));
            } else {
                file.delete();
            }
        } catch (Exception e) {
            Log.w("VideoPicker", "Thumbnail could not be stored", e);
        }
    }

    @Override
    public final void onFailure() {
    }
}
