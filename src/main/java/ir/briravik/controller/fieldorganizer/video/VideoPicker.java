/*
 * Manages up to maxCount videos for a post. It prepares storage folders and fills a
 * VideoGalleryAdapter queue, either from local files under post/video or, when a file id is given,
 * from a background thumbnail task. It offers a camera or gallery choice behind a storage
 * permission check. Trimming starts through a delayed task behind a modal progress dialog, and
 * notifyListener reports how many slots are used and left.
 */
package ir.briravik.controller.fieldorganizer.video;

import af.briravik.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.controller.listeners.StateListener;
import ir.briravik.dialog.ChooserDialog;
import ir.briravik.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;

final class VideoPicker {
    /**
     * Created on the constructing thread, so tasks posted to it run on that thread's looper.
     */
    final Handler handler = new Handler();
    Activity activity;
    VideoGalleryAdapter queue;
    int maxCount;
    File appDir;
    File postVideoDir;
    File editDir;
    File croppedFile;
    File tempFile;
    TrimLauncher trimLauncher;
    /** Set when this picker asked for storage; the grant (201) then reopens its chooser only. */
    boolean askedPermission;
    StateListener listener;

    /**
     * initDirectories must run before the storage checks below, since they read postVideoDir.
     */
    VideoPicker(Activity activity, int maxCount, String fileId) {
        this.activity = activity;
        this.queue = new VideoGalleryAdapter(activity, this);
        this.maxCount = maxCount;
        this.trimLauncher = new TrimLauncher(activity);
        initDirectories();
        File[] listFiles;
        File file;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            ArrayList videoFiles = new ArrayList();
            final ArrayList remoteItems;
            if (TextUtils.isEmpty(fileId)) {
                // Keep the first maxCount stored videos and delete the rest
                boolean collecting = true;
                listFiles = this.postVideoDir.listFiles();
                if (listFiles != null) {
                    for (int i = 0; i < listFiles.length; i++) {
                        file = listFiles[i];
                        // The scan stops at the first listed file that no longer exists, so later
                        // files are neither kept nor deleted.
                        if (!file.exists()) {
                            break;
                        }
                        if (collecting) {
                            videoFiles.add(file);
                            // With maxCount 3 and five files, the first three are kept and the
                            // other two are deleted; listFiles gives no set order, so which files
                            // survive is not fixed.
                            if (videoFiles.size() >= maxCount) {
                                collecting = false;
                            }
                        } else {
                            file.delete();
                        }
                    }
                }
                for (int i = 0; i < videoFiles.size(); i++) {
                    VideoItem videoItem = new VideoItem((File) videoFiles.get(i), i, null);
                    this.queue.addItem(videoItem, ThumbnailPriority.LOCAL);
                }
                // Returning here leaves appDir and editDir set; only the unmounted path below
                // clears them.
                return;
            }
            try {
                remoteItems = new ArrayList();
                remoteItems.add(new RemoteVideoItem(this, fileId));
                // The list holds exactly one item, so one thread starts; it is given index 0 and
                // both lists.
                for (int i2 = 0; i2 < remoteItems.size(); i2++) {
                    // Fetches the thumbnail of the already uploaded video in the background
                    new Thread(new VideoThumbnailTask(this, fileId, i2, videoFiles, remoteItems)).start();
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
        // Without mounted storage nothing is queued, and appDir and editDir are left null.
        this.appDir = null;
        this.editDir = null;
    }

    /**
     * Creates icm/briravik, its edit/video folder and icm/briravik/post/video on external storage.
     * It names the cropped and temp MP4 files in icm/briravik without creating them, and does
     * nothing when storage is not mounted.
     */
    final void initDirectories() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File file = new File(Environment.getExternalStorageDirectory(), "icm");
            this.appDir = new File(file, "briravik");
            this.appDir.mkdirs();
            this.editDir = new File(this.appDir, "edit/video");
            this.editDir.mkdirs();
            this.postVideoDir = new File(Environment.getExternalStorageDirectory(), "icm/briravik/post/video");
            this.postVideoDir.mkdirs();
            this.croppedFile = new File(this.appDir, "post_video_cropped.mp4");
            this.tempFile = new File(this.appDir, "post_video_temp.mp4");
        }
    }

    final void showSourceDialog() {
        // With read access the chooser lists camera then gallery, and VideoCameraOrGalleryListener
        // handles the pick.
        if (PermissionUtils.hasPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE")) {
            String[] strArr = new String[]{this.activity.getApplicationContext().getString(R.string.dialog_image_select_camera), this.activity.getApplicationContext().getString(R.string.dialog_image_select_gallery)};
            ChooserDialog chooserDialog = new ChooserDialog(this.activity, strArr, R.string.dialog_video_select);
            chooserDialog.setItemClickListener(new VideoCameraOrGalleryListener(this, chooserDialog));
            chooserDialog.show();
        } else if (BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).getBoolean("strgperm", true)) {
            askedPermission = true;
            PermissionUtils.createPermissionDialog(this.activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 201, R.string.permission_storage_explanation).show();
        } else {
            // When requests are blocked the user sees only a denial toast, and the block is logged
            // as an analytics event.
            Toast.makeText(this.activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            BriravikApp.getInstance().getAnalyticsHolder();
            AnalyticsTracker.trackEvent("permission", "blocked", "storage");
        }
    }

    final void startTrim(final Uri uri) {
        // The dialog cannot be cancelled; StartTrimTask receives it with the uri and runs one
        // second later on this thread's looper.
        final ProgressDialog progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage(this.activity.getString(R.string.loading_video));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Handler().postDelayed(new StartTrimTask(this, progressDialog, uri), 1000);
    }

    final void notifyListener() {
        int count = this.queue.getCount();
        if (this.listener != null) {
            // Reports the used and free slots; with maxCount 5 and 2 queued items, it passes 2 and
            // 3.
            this.listener.setCurrentState(count, this.maxCount - count);
        }
    }
}
