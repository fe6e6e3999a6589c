/*
 * Downloads one image of the post being edited, saves it as a PNG in the picker's edit folder and
 * queues it for upload. Tasks share the downloaded list, which is locked while its size is checked
 * and the file is added; the queueing itself is posted to the picker's handler.
 */
package ir.briravik.controller.fieldorganizer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

final class ImageDownloadTask implements Runnable {
    final ImagePicker owner;
    final ArrayList items;
    final int index;
    final String cacheKey;
    final ArrayList downloaded;

    ImageDownloadTask(ImagePicker owner, ArrayList items, int index, String cacheKey, ArrayList downloaded) {
        this.owner = owner;
        this.items = items;
        this.index = index;
        this.cacheKey = cacheKey;
        this.downloaded = downloaded;
    }

    @Override
    public final void run() {
        try {
            URL url1 = new URL(((ImageDownload) items.get(index)).url);
            InputStream inputStream = (InputStream) url1.getContent();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
            // The name is cacheKey followed by the index, so key "edit" with index 2 gives
            // "edit2", one file per index.
            File image = new File(this.owner.editDir, cacheKey + index);
            FileOutputStream fos = new FileOutputStream(image);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }
            synchronized (downloaded) {
                // Checking and adding under one lock keeps the list at no more than maxCount
                // files; a download that finishes after the limit is reached has its file deleted.
                if (downloaded.size() < this.owner.maxCount) {
                    downloaded.add(image);
                    this.owner.handler.post(new QueueDownloadedImageTask(this, image));
                } else {
                    // already at maxCount: drop the extra download
                    //noinspection ResultOfMethodCallIgnored
                    image.delete();
                }
            }
        } catch (Exception e) {
        }
    }
}
