/*
 * Image version of the file field. It plugs an ImagePicker into the base input view, uses the
 * picker's ImageGalleryAdapter as the gallery adapter and registers itself as the picker's state
 * listener. Activity results 101–103 and permission result 201 arrive here and are handed to the
 * picker. A crop result (102) is re-encoded as a JPEG and queued as a new entry. The form reads
 * all photos, only new ones, deleted indexes and previous labels from that same adapter.
 */
package ir.briravik.controller.fieldorganizer.image;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.ChoiceOption;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.c.field.ImageField;
import ir.briravik.post.Category;
import ir.briravik.controller.fieldorganizer.file.FileFieldOrganizer;
import ir.briravik.util.FileUris;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageFieldOrganizer extends FileFieldOrganizer {
    ImagePicker manager;
    public ImageFieldOrganizer(Context context, BaseField field, Category category) {
        super(context, field, category);
        // Second filter button, for posts with images. It is assigned here so it exists before any
        // filter view is built.
        this.hasImageFilter = new ChoiceOption(1, getContext().getString(R.string.filter_image_has), false);
    }

    @Override
    public View inflateInputView(String currentValue) {
        View view = super.inflateInputView(currentValue);
        ImageField f = (ImageField) field;
        // activity comes from setActivity, so that call must happen before this method.
        this.manager = new ImagePicker(activity, f.getMax(), currentValue);
        gallery.setPostCreateAdapter(manager.uploadQueue);
        manager.stateListener = this;

        // A null imageDir puts the button into the no-sdcard state. Otherwise the second argument
        // is the number of free slots. Example: max 5 with 2 queued images gives
        // setCurrentState(2, 3), which shows the gallery and an enabled "add more" button.
        if (manager.imageDir == null) {
            setCurrentState(0, -1);
        } else {
            setCurrentState(manager.uploadQueue.getCount(), manager.maxCount
                    - manager.uploadQueue.getCount());
        }
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.showImageChooser();
            }
        });
        return view;
    }

    @Override
    protected JSONArray getFilterQuery() throws JSONException {
        // Only the "has image" selection produces a query, image_count greater than 0; otherwise
        // the result is null.
        return filterEnabled ? toJSONObject("image_count", FilterOperator.GT, 0) : null;
    }

    @Override
    public Object getInputValue() {
        // Count of queued entries; this is the Integer that getInputError checks.
        return manager.uploadQueue.getCount();
    }

    public File[] getPhotos() {
        File[] returnValue;
        ImageGalleryAdapter queue = manager.uploadQueue;
        // Makes new File objects with the same paths, in the adapter's index order, then cuts the
        // array to maxCount. Example: 4 entries with maxCount 3 return the first three.
        File[] files = new File[queue.entries.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(queue.entries.get(i).file.getAbsolutePath());
        }
        if (files.length > manager.maxCount) {
            File[] safeFiles = new File[manager.maxCount];
            System.arraycopy(files, 0, safeFiles, 0, manager.maxCount);
            returnValue = safeFiles;
        } else {
            returnValue = files;
        }
        return returnValue;
    }

    public File[] getNewPhotos() {
        ImageGalleryAdapter queue = manager.uploadQueue;
        // Only entries added with UploadPriority.NEW, in the order they were added; newEntries is
        // not sorted.
        File[] files = new File[queue.newEntries.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(queue.newEntries.get(i).file.getAbsolutePath());
        }
        return files;
    }

    public ArrayList<Integer> getDeletedImagesIndexes() {
        // Returns the adapter's own list, so the caller sees, and can change, the live data.
        return manager.uploadQueue.deletedIndexes;
    }

    public ArrayList<String> getPreviouslyNewImages() {
        return manager.uploadQueue.previousImages;
    }

    @Override
    public void clearDraft() {
        ImageGalleryAdapter queue = manager.uploadQueue;
        // Deletes every queued file and empties the list, then deletes the picker's cropped and
        // temp files when those references are set.
        for (ImageEntry entry : queue.entries) {
            entry.deleteFile();
        }
        queue.entries.clear();
        if (manager.croppedImageFile!=null){
            manager.croppedImageFile.delete();
        }
        if (manager.tempImageFile != null)
            manager.tempImageFile.delete();
    }

    @Override
    public void setCurrentState(int fileCount, int sdcardState) {
        super.setCurrentState(fileCount, sdcardState);
        // Button text is set only when slots remain. With -1 or 0 the text or hidden state from
        // the base method stays.
        if (sdcardState > 0) {
            if (fileCount == 0) {
                chooseButton.setText(R.string.activity_post_button_add_photo);
            } else {
                chooseButton.setText(R.string.activity_post_button_add_more_photo);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. 101 reads the image from tempImageFile, 102 handles the
        // cropped file, and 103 takes the picked URI.
        if ((requestCode == 101 || requestCode == 103 || requestCode == 102) && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    manager.showLoadingDialog(FileUris.getUriForFile(manager.activity, manager.tempImageFile));
                    break;
                case 102: {
                    // re-encode the cropped image as a JPEG and add it to the gallery
                    File file = new File(manager.postImageDir, "null_hash_" + System.currentTimeMillis());
                    // The target file is created first so the catch can delete it on any failure.
                    // That includes decodeFile returning null for an unreadable image, which makes
                    // compress throw.
                    try {
                        file.createNewFile();
                        File cropped = manager.croppedImageFile;
                        OutputStream stream = new FileOutputStream(file);
                        try {
                        // Decodes at full size with RGB_565 and dithering, then writes JPEG at
                        // quality 75. The finally block closes the stream even if encoding throws.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;
                        BitmapFactory.decodeFile(cropped.getAbsolutePath(), options)
                                .compress(Bitmap.CompressFormat.JPEG, 75, stream);
                        } finally {
                            stream.close();
                        }
                        // The index is the current count, so the new image sorts after the
                        // existing ones (with entries at 0 and 1 it gets 2). A null label marks it
                        // as newly added for EntryRemoveListener.
                        manager.uploadQueue.addEntry(new ImageEntry(file, manager.uploadQueue.getCount(), null), UploadPriority.NEW);
                        manager.updateState();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        file.delete();
                        break;
                    }
                }
                case 103: {
                    // A null intent is only logged and nothing is added.
                    if (data != null) {
                        manager.showLoadingDialog(data.getData());
                        break;
                    }
                    Log.e(manager.getClass().getSimpleName(), "onActivityResult() :: PICK_IMAGE_FROM_FILE: data is null");
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 201:
                // Directories are initialised whatever the outcome. The chooser reopens only if
                // the first permission was granted to this picker's request.
                manager.initDirectories();
                if (grantResults.length > 0 && manager.askedPermission
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    manager.showImageChooser();
                }
                break;
            default:
                break;
        }
    }
}
