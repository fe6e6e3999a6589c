package ir.briravik.business.controller.fieldorganizer.image;

import af.briravik.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class loads bitmaps into an InputFileGallery object from saved image files.
 */
public final class PhotoGalleryAdapter extends BaseAdapter {
    /**
     * Stores all photos.
     */
    ArrayList<PendingPhoto> pendingPhotos;

    /**
     * Stores new photos.
     */
    ArrayList<PendingPhoto> newImages = new ArrayList<PendingPhoto>();

    /**
     * Stores list of deleted photo indexes while post editing.
     */
    ArrayList<Integer> deletedIndexes = new ArrayList<Integer>();

    /**
     * Stores captions of images added previously during post editing.
     */
    ArrayList<String> previouslyNewImages;

    private Context context;

    private ImagePicker callback;

    /**
     * Constructs this class.
     *
     * @param context Application context.
     * @param callback  An ImagePicker object that contains functions to picking an image from
     *                  gallery or camera.
     */
    public PhotoGalleryAdapter(Context context, ImagePicker callback) {
        this.context = context;
        pendingPhotos = new ArrayList<PendingPhoto>();
        this.callback = callback;
    }

    /**
     * Sorts list of photos by their position.
     */
    public final void sortPhotos() {
        // Sorts by position in ascending order. Collections.sort is stable, so equal positions
        // keep their insertion order.
        Collections.sort(pendingPhotos, new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                PendingPhoto firstPhoto = (PendingPhoto) first;
                PendingPhoto secondPhoto = (PendingPhoto) second;
                return firstPhoto.position > secondPhoto.position ?
                        1 : (firstPhoto.position < secondPhoto.position ? -1 : 0);
            }
        });
        // Views are refreshed and the picker is told the new count after every sort, so each add
        // or remove also updates the choose button.
        notifyDataSetChanged();
        callback.refreshState();
    }

    @Override
    public final int getCount() {
        return pendingPhotos.size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns the index itself, not the photo.
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup container) {
        // Inflates a new thumbnail and decodes the bitmap on every call. convertView is not
        // reused.
        RelativeLayout root = (RelativeLayout)LayoutInflater.from(context).
                inflate(R.layout.view_image_gallery_thumb_add, null);

        ((ImageView)root.findViewById(R.id.remove)).setOnClickListener(new RemovePhotoListener(this,
                pendingPhotos.get(i)));

        ImageView image = ((ImageView) root.findViewById(R.id.image));
        Bitmap bitmap = BitmapFactory.decodeFile(pendingPhotos.get(i).file.getAbsolutePath());

        // Only the first element keeps its label.
        if (i != 0) {
            ViewGroup imageContainer = ((ViewGroup) root.findViewById(R.id.input_image_container));
            View label = root.findViewById(R.id.label);
            imageContainer.setBackgroundColor(Color.WHITE);
            label.setVisibility(View.INVISIBLE);
        }

        image.setImageBitmap(bitmap);
        return root;
    }

    /**
     * Adds a new photo into pending photos.
     *
     * @param newPhoto Photo to add.
     * @param isNew (int) an int which shows is the photo new or was in server previously.
     */
    public final void addPhoto(PendingPhoto newPhoto, int isNew) {
        // Photos marked NEW go into newImages as well as pendingPhotos. Every other origin goes
        // only into pendingPhotos.
        if (isNew == PhotoSource.NEW)
            newImages.add(newPhoto);
        pendingPhotos.add(newPhoto);
        sortPhotos();
    }

    /**
     * Retrieves bitmaps of the photo files.
     *
     * @return Array of bitmaps.
     */
    public final Bitmap[] getBitmaps() {
        Bitmap[] bitmaps = new Bitmap[pendingPhotos.size()];
        for(int i = 0; i < bitmaps.length; ++i) {
            bitmaps[i] = BitmapFactory.decodeFile(pendingPhotos.get(i).file.getAbsolutePath());

        }

        return bitmaps;
    }
}
