/*
 * Builds the image list for a post and starts the camera, gallery and crop apps that add to it.
 * The constructor fills a PhotoGalleryAdapter in one of two ways. It either reuses files already
 * in the post image folder, or it reads slot JSON and downloads each server image on its own
 * thread. Each saved download is handed to the adapter through the Handler of the thread that
 * built the picker. showImageSourceDialog starts the camera or gallery, startCrop sends a picked
 * image to a crop app that writes croppedFile, and refreshState reports the adapter's count and
 * free slots to stateListener.
 */
package ir.briravik.business.controller.fieldorganizer.image;

import af.briravik.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.controller.listeners.StateListener;
import ir.briravik.dialog.ChooserDialog;
import ir.briravik.download.MetaUpdater;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.FileUris;
import ir.briravik.util.PermissionUtils;
import ir.briravik.widget.BriravikToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages a post's images. It restores them from local storage or the server, opens the camera,
 * gallery and crop apps, and reports counts to a listener. Files live under icm/briravik on external
 * storage.
 */
public final class ImagePicker {
    /**
     * All three folders and both files stay null when external storage was not mounted at
     * construction. tempFile receives the camera photo and croppedFile the crop output.
     */
    File baseDir, editDir, postImageDir;
    File tempFile, croppedFile;

    ImagePickerHost helper;
    Activity activity;
    /**
     * Upper bound on kept images. Restoring deletes files past it, and refreshState reports
     * maxCount minus the adapter count as free slots.
     */
    int maxCount;
    StateListener stateListener;
    /**
     * Created during construction, so it posts to that thread's Looper. Download threads use it to
     * add photos to the adapter on that thread instead of their own.
     */
    final Handler handler = new Handler();
    PhotoGalleryAdapter imageLoader;

    /**
     * slotDataString selects the source: text that parses as a JSON object restores server images,
     * and anything that fails to parse restores local files.
     */
    ImagePicker(Activity activity, int maxCount, String slotDataString) {
        this.activity = activity;
        this.imageLoader = new PhotoGalleryAdapter(activity, this);
        this.maxCount = maxCount;
        this.helper = new ImagePickerHost(activity);

        createDirectories();

        // With storage unmounted no images are loaded at all. postImageDir is also null then,
        // because createDirectories set nothing.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = null;
            editDir = null;
            return;
        }

        final ArrayList<File> list = new ArrayList<File>();
        JSONObject slotData = null;
        try {
            slotData = new JSONObject(slotDataString);
        } catch (Exception ignore) {
        }
        if (slotData == null) {
            // No post data: restore the locally stored images, deleting any beyond the limit
            final File[] files = postImageDir.listFiles();
            boolean canAddNew = true;
            for (int i = 0; files != null && i < files.length; ++i) {
                final File file = files[i];
                // An entry that no longer exists stops the scan, so later entries are neither kept
                // nor deleted.
                if (!file.exists()) break;
                if (!canAddNew) {
                    file.delete();
                } else {
                    list.add(file);
                    // Example: maxCount 3 with five files keeps files one to three and deletes the
                    // fourth and fifth.
                    if (list.size() >= maxCount) canAddNew = false;
                }
            }

            // Each local photo gets its list position as index and no name.
            for (int i = 0; i < list.size(); ++i)
                imageLoader.addPhoto(new PendingPhoto(list.get(i), i, null), PhotoSource.LOCAL);
            return;
        }

        try {
            // A missing or mistyped count, token or cdnPrefix throws into the outer catch, which
            // leaves the adapter empty.
            final int imageCount = slotData.getInt("count");
            final String token = slotData.getString("token");
            final String cdnPrefix = slotData.getString("cdnPrefix");
            final ArrayList<Integer> deletedIndexes = new ArrayList<Integer>();
            final ArrayList<String> newImageNames = new ArrayList<String>();
            // ics is optional, but when present it must hold both a delete and a new array, or the
            // outer catch ends the restore.
            if (!slotData.isNull("ics")) {
                JSONArray deletedArray = slotData.getJSONObject("ics").getJSONArray("delete");
                for (int i = 0; i < deletedArray.length(); ++i)
                    deletedIndexes.add(deletedArray.getInt(i));
                JSONArray newArray = slotData.getJSONObject("ics").getJSONArray("new");
                for (int i = 0; i < newArray.length(); ++i)
                    newImageNames.add(newArray.getString(i));
            }

            final String templateOldImage = MetaUpdater.getImageTemplate();

            final ArrayList<PendingImage> list2 = new ArrayList<PendingImage>();
            // Server image 0 is addressed by the bare token and later ones by token.i. The ?t=
            // timestamp makes each URL differ between calls.
            if (!deletedIndexes.contains(0)) {
                final String url = String.format(Locale.US, templateOldImage,
                        cdnPrefix, token) + "?t=" + System.currentTimeMillis();
                list2.add(new PendingImage(this, url, 0, null));
            }
            // Example: count 3 with delete [1] yields entries only for indexes 0 and 2, built from
            // token and token.2.
            for (int i = 1; i < imageCount; ++i) {
                if (!deletedIndexes.contains(i)) {
                    String url = String.format(Locale.US, templateOldImage,
                            cdnPrefix,
                            token + "." + i);
                    url += "?t=" + System.currentTimeMillis();
                    list2.add(new PendingImage(this, url, i, null));
                }
            }

            // Names listed under new use the upload template, index -1 and their own name, so the
            // adapter can tell them from numbered server images.
            for (String imageName : newImageNames) {
                String url = String.format(Locale.US, MetaUpdater.getUploadedTemplate(), imageName);
                list2.add(new PendingImage(this, url, -1, imageName));
            }

            // The adapter receives the same list objects parsed above.
            imageLoader.previouslyNewImages = newImageNames;
            imageLoader.deletedIndexes = deletedIndexes;
            // Download each existing image into the edit directory and show it once stored
            for (int i = 0; i < list2.size(); ++i) {
                final int index = i;
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any network, decode or file error in this block is swallowed and drops
                        // only this image.
                        try {
                            URL url = new URL(list2.get(index).url);
                            InputStream is = (InputStream) url.getContent();
                            Bitmap tmp;
                            try {
                                // decodeStream returns null for data it cannot decode; compress
                                // then throws, and the image is skipped.
                                tmp = BitmapFactory.decodeStream(is);
                            } finally {
                                is.close();
                            }

                            // The local name joins the token to the position in list2, not the
                            // server index. With delete [1], server image 2 is saved as the token
                            // followed by 1.
                            final File file = new File(editDir, token + index);
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                tmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            } finally {
                                fos.close();
                            }

                            // Locking on list makes the size check and the add one step across
                            // download threads, so at most maxCount files are kept. A file written
                            // past the limit is deleted.
                            synchronized (list) {
                            if (list.size() < maxCount) {
                                list.add(file);
                                // addPhoto runs on the thread that built this picker, not on the
                                // download thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageLoader.addPhoto(new PendingPhoto(file,
                                                        list2.get(index).index,
                                                        list2.get(index).name),
                                                PhotoSource.SERVER);
                                    }
                                });
                            } else {
                                file.delete();
                            }
                            }
                        } catch (Exception ignore) {
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Creates icm/briravik with its edit/image and post/image subfolders, and names the camera and
     * crop files. When storage is not mounted, it changes nothing.
     */
    final void createDirectories() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = new File(new File(Environment.getExternalStorageDirectory(), "icm"), "briravik");
            // mkdirs results are not checked; a folder that already exists is simply reused.
            baseDir.mkdirs();
            editDir = new File(baseDir, "edit/image");
            editDir.mkdirs();
            // Built from the same icm/briravik path as baseDir, so it sits inside it.
            postImageDir = new File(Environment.getExternalStorageDirectory(),
                    "icm/briravik/post/image");
            postImageDir.mkdirs();
            croppedFile = new File(baseDir, "post_pic_cropped.jpg");
            tempFile = new File(baseDir, "post_pic_temp.jpg");
        }
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked before the chooser is shown. Without it, the user is
     * asked for read and write access, or is told it was denied once the strgperm preference is
     * false.
     */
    final void showImageSourceDialog() {
        if (PermissionUtils.hasPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            final String[] dialogItems = {
                    activity.getApplicationContext().getString(R.string.dialog_image_select_camera),
                    activity.getApplicationContext().getString(R.string.dialog_image_select_gallery)};
            final ChooserDialog chooserDialog = new ChooserDialog(activity, dialogItems, R.string.dialog_image_select);
            chooserDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Position 0 is the camera and any other position the gallery, matching the
                    // order of dialogItems.
                    if (position == 0) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its photo to tempFile through a content URI from
                        // FileUris.
                        final Uri outputUri = FileUris.getUriForFile(activity, tempFile);
                        // From Android N, each app that can handle the capture intent is also
                        // granted read and write access to that URI explicitly.
                        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.N)) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            List<ResolveInfo> resolvedIntentActivities = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                                String packageName = resolvedIntentInfo.activityInfo.packageName;
                                activity.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                outputUri);
                        try {
                            intent.putExtra("return-data", true);
                            // The camera result returns under request code 101 and the gallery
                            // result under 103. If no camera app exists, the error is only logged.
                            activity.startActivityForResult(intent, 101);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        activity.startActivityForResult(intent, 103);
                    }
                    // The chooser closes after either choice, even when no camera app was found.
                    chooserDialog.dialog.dismiss();
                }
            });
            chooserDialog.show();
        } else {
            final SharedPreferences prefs =
                    BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
            // strgperm defaults to true, so the explanation dialog appears until the preference is
            // cleared; the permission result comes back under request code 201.
            boolean showPermissionToast = prefs.getBoolean("strgperm", true);
            if (showPermissionToast) {
                PermissionUtils.createPermissionDialog(
                        activity,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        201,
                        R.string.permission_storage_explanation).show();
            } else {
                Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                BriravikApp.getInstance().getAnalyticsHolder();
                AnalyticsTracker.trackEvent("permission", "blocked", "storage");
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog for one second, then looks up crop apps for uri. The
     * crop result returns under request code 102 and is written to croppedFile.
     */
    final void startCrop(final Uri uri) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading_image));
        dialog.setCancelable(false);
        dialog.show();
        // This local handler shadows the field; like it, it posts to the thread that calls
        // startCrop.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                final ArrayList<PhotoSourceItem> cropOptions = new ArrayList<PhotoSourceItem>();
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setType("image/*");
                // Crop apps are found by action and image type alone, before the uri and extras
                // are set.
                List<ResolveInfo> cropApps = helper.activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                int size = cropApps.size();
                // With no crop app, only a toast is shown and nothing is started.
                if (size == 0) {
                    BriravikToast.show(helper.activity.getApplicationContext(), R.string.dialog_image_no_crop_app);
                } else {
                    final Uri outputUri = FileUris.getUriForFile(helper.activity, croppedFile);
                    intent.setData(uri);
                    // Asks for a 600 by 600 square crop, saved to outputUri rather than returned
                    // in the result intent.
                    intent.putExtra("outputX", 600);
                    intent.putExtra("outputY", 600);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.N)) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        for (ResolveInfo resolvedIntentInfo : helper.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                            String packageName = resolvedIntentInfo.activityInfo.packageName;
                            helper.activity.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                    if (size == 1) {
                        // Only one crop app: start it directly
                        Intent cropIntent = new Intent(intent);
                        ResolveInfo info = cropApps.get(0);
                        // An explicit component skips the system chooser.
                        cropIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        helper.activity.startActivityForResult(cropIntent, 102);
                    } else {
                        // Several crop apps: let the user choose one
                        for (ResolveInfo info : cropApps) {
                            PhotoSourceItem option = new PhotoSourceItem();
                            option.title = helper.activity.getPackageManager().getApplicationLabel(info.activityInfo.applicationInfo);
                            option.icon = helper.activity.getPackageManager().getApplicationIcon(info.activityInfo.applicationInfo);
                            // Each option holds its own copy of the intent pinned to one app, so
                            // clicking position n starts exactly that app.
                            option.intent = new Intent(intent);
                            option.intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            cropOptions.add(option);
                        }
                        ImageSourceAdapter adapter = new ImageSourceAdapter(helper, helper.activity.getApplicationContext(), cropOptions);
                        final ChooserDialog cropDialog = new ChooserDialog(helper.activity, adapter, R.string.dialog_image_choose_crop_app);
                        cropDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                helper.activity.startActivityForResult(cropOptions.get(position).intent, 102);
                                cropDialog.dialog.dismiss();
                            }
                        });
                        cropDialog.show();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Example: maxCount 5 with 2 photos reports 2 current and 3 free. Without a listener nothing
     * is reported.
     */
    final void refreshState() {
        final int count = imageLoader.getCount();
        if (stateListener != null)
            stateListener.setCurrentState(count, maxCount - count);
    }
}
