/*
 * Organizer for image fields that pairs the file-field layout with an ImagePicker, which owns the
 * photo list adapter and the camera, gallery and crop flow. inflateInputView builds the picker,
 * links its adapter to the gallery and registers this organizer as its state listener, so the
 * button and gallery follow the photo count. The host activity must forward its activity results
 * and permission results here. Getters expose the adapter's photos, new photos, deleted server
 * indexes and earlier captions for submission, and clearDraft deletes the files left on disk.
 */
package ir.briravik.business.controller.fieldorganizer.image;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import ir.briravik.business.controller.fieldorganizer.file.FileBusinessFieldOrganizer;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.ChoiceOption;
import ir.briravik.business.field.DefaultImageField;
import ir.briravik.util.FileUris;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class is a field organizer for {@link ir.briravik.business.field.ImageField}.
 */
public class ImageBusinessFieldOrganizer extends FileBusinessFieldOrganizer {

    /**
     * Image controller.
     */
    ImagePicker imageController;

    /**
     * Constructs this class.
     *
     * @param context Application context.
     * @param field   A {@link DefaultImageField} instance.
     */
    public ImageBusinessFieldOrganizer(Context context,
                                       BusinessField field) {
        super(context, field);
        // Filter option with id 1 for images, stored in the inherited fileOption field.
        fileOption = new ChoiceOption(1, getContext().getString(R.string.filter_image_has),
                null, false);
    }

    @Override
    protected View inflateInputView(Object value, int index) {
        // The parent call must come first, because it assigns gallery and chooseButton, which the
        // code below uses. activity must already be set through setActivity, and value must be
        // non-null for toString.
        View view = super.inflateInputView(value, index);
        DefaultImageField imageField = (DefaultImageField) this.field;

        imageController = new ImagePicker(activity,
                imageField.getMaxPhotos(), value.toString());

        gallery.setPostCreateAdapter(imageController.imageLoader);

        // Make the controller notify us when its state changes.
        imageController.stateListener = ImageBusinessFieldOrganizer.this;

        if (imageController.baseDir == null) {
            // No storage directory: nothing can be chosen.
            setCurrentState(0, -1);
        } else {
            // Remaining slots are maxCount minus the loaded count. A limit of 5 with 2 photos
            // gives 3, which enables the button with the add-more text.
            setCurrentState(imageController.imageLoader.getCount(),
                    imageController.maxCount - imageController.imageLoader.getCount());
        }

        chooseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageController.showImageSourceDialog();
                    }
                });

        return view;
    }

    @Override
    public Object getInputValue() {
        // Returns the photo count as an Integer, which the parent's getInputError compares with
        // zero and with the limit.
        return imageController.imageLoader.getCount();
    }

    public Bitmap[] getPhotos() {
        ImagePicker picker = this.imageController;
        Bitmap[] bitmaps = picker.imageLoader.getBitmaps();
        Bitmap[] photos;
        // If there are more decoded bitmaps than maxCount, only the first maxCount are kept, so 7
        // with a limit of 5 keeps indexes 0 to 4. Otherwise the whole list is decoded again and
        // returned.
        if (bitmaps.length > picker.maxCount) {
            photos = new Bitmap[picker.maxCount];
            System.arraycopy(bitmaps, 0, photos, 0, picker.maxCount);
        } else {
            photos = picker.imageLoader.getBitmaps();
        }
        return photos;
    }

    public Bitmap[] getNewPhotos() {
        PhotoGalleryAdapter loader = imageController.imageLoader;
        // Decodes each photo added through addPhoto as new, from its file, in the order it was
        // added.
        Bitmap[] bitmaps = new Bitmap[loader.newImages.size()];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = BitmapFactory.decodeFile(loader.newImages.get(i).file.getAbsolutePath());
        }
        return bitmaps;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller reach the adapter too.
     */
    public ArrayList<Integer> getDeletedImagesIndexes() { return imageController.imageLoader.deletedIndexes; }

    /**
     * Captions of images added in an earlier edit that are still kept. The remove listener takes
     * entries out of this list.
     */
    public ArrayList<String> getPreviouslyNewImages() { return imageController.imageLoader.previouslyNewImages; }

    public void clearDraft() {
        ImagePicker picker = this.imageController;
        PhotoGalleryAdapter loader = picker.imageLoader;
        // Deletes every pending photo's file, including ones loaded earlier, then empties the
        // list. The picker's cropped and temp files are deleted too when they exist.
        for (PendingPhoto photo : loader.pendingPhotos) {
            photo.delete();
        }
        loader.pendingPhotos.clear();
        if (picker.croppedFile != null) {
            picker.croppedFile.delete();
        }
        if (picker.tempFile != null) {
            picker.tempFile.delete();
        }
    }

    @Override
    public void setCurrentState(int count, int remaining) {
        // The parent sets visibility and enabled state first. When slots remain, this picks the
        // button text by whether any photo exists yet. With -1 the parent's no-storage text stays.
        super.setCurrentState(count, remaining);
        if (remaining > 0) {
            if (count == 0)
                chooseButton.setText(R.string.activity_post_button_add_photo);
            else
                chooseButton.setText(R.string.activity_post_button_add_more_photo);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ImagePicker picker = this.imageController;
        // Only the three request codes handled below are acted on, and only with RESULT_OK. Any
        // other result is ignored.
        if ((requestCode == 101 || requestCode == 103 || requestCode == 102) && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Starts a crop on the picker's temp file, passed as a URI from FileUris.
                    picker.startCrop(FileUris.getUriForFile(picker.activity, picker.tempFile));
                    break;
                case 102: {
                    // Re-encode the captured photo into a new file in the image directory.
                    File file = new File(picker.postImageDir, "null_hash_" + System.currentTimeMillis());
                    try {
                        file.createNewFile();
                        File cameraFile = picker.croppedFile;
                        OutputStream stream = new FileOutputStream(file);
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inDither = true;
                            // The cropped file is decoded at full size as RGB_565 with dithering
                            // and written as JPEG at quality 75. A failed decode throws, so the
                            // catch below deletes the empty output file.
                            Bitmap bitmap = BitmapFactory.decodeFile(cameraFile.getAbsolutePath(), options);
                            if (bitmap == null) {
                                throw new IOException("Cannot decode " + cameraFile.getAbsolutePath());
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                        } finally {
                            // Closes the stream even when decoding or compressing fails.
                            stream.close();
                        }
                        // The photo's position is the current count, so it sorts last. It is also
                        // recorded as new, and the picker then refreshes the organizer's state.
                        picker.imageLoader.addPhoto(new PendingPhoto(file, picker.imageLoader.getCount(), null),
                                PhotoSource.NEW);
                        picker.refreshState();
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                    }
                    break;
                }
                case 103:
                    // Starts a crop on the returned content URI. A null intent is only logged.
                    if (data != null) {
                        picker.startCrop(data.getData());
                        break;
                    }
                    Log.e(picker.getClass().getSimpleName(), "onActivityResult() :: PICK_IMAGE_FROM_FILE: data is null");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 201:
                // Directories are created whether or not the permission was granted. The source
                // dialog opens only on a grant.
                imageController.createDirectories();
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imageController.showImageSourceDialog();
                }
                break;
            default:
        }
    }

    @Override
    protected Object getEditValue(Object current) {
        // Image fields supply no edit value.
        return null;
    }
}
