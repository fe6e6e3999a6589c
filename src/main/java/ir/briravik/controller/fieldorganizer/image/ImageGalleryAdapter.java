/*
 * List adapter behind the image gallery, and the upload state it edits. entries holds every shown
 * image. newEntries holds those added with UploadPriority.NEW. deletedIndexes holds the indexes
 * EntryRemoveListener records for removed images, and previousImages the labels it removes. Every
 * add or remove goes through sortAndRefresh, which orders entries by index, redraws, and calls the
 * picker's updateState.
 */
package ir.briravik.controller.fieldorganizer.image;

import af.briravik.R;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.RequestCreator;

import ir.briravik.util.ImageLoaderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class ImageGalleryAdapter extends BaseAdapter {
    ArrayList<ImageEntry> entries;
    ArrayList<ImageEntry> newEntries = new ArrayList<>();
    ArrayList<Integer> deletedIndexes = new ArrayList<>();
    ArrayList<String> previousImages;
    private Context context;
    private ImagePicker listener;

    public ImageGalleryAdapter(Context context, ImagePicker listener) {
        this.context = context;
        this.entries = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Collections.sort is stable, so entries with equal index keep the order they were added in.
     */
    public final void sortAndRefresh() {
        Collections.sort(this.entries, new ImageEntryComparator(this));
        this.notifyDataSetChanged();
        this.listener.updateState();
    }

    @Override
    final public int getCount() {
        return this.entries.size();
    }

    @Override
    final public Object getItem(int position) {
        // Returns the position, not the ImageEntry. Code that needs the entry reads entries
        // directly.
        return position;
    }

    @Override
    final public long getItemId(int position) {
        return position;
    }

    @Override
    final public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.view_image_gallery_thumb_add, null);
        // Each thumbnail's remove button is bound to its own entry, which EntryRemoveListener then
        // removes.
        layout.findViewById(R.id.remove).setOnClickListener(new EntryRemoveListener(this, this.entries.get(position)));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        File file = (this.entries.get(position)).file;
        // Only the first thumbnail keeps its label and background. The others get a white
        // background and an invisible label.
        if (position != 0) {
            ((ViewGroup) layout.findViewById(R.id.input_image_container)).setBackgroundColor(Color.WHITE);
            layout.findViewById(R.id.label).setVisibility(View.INVISIBLE);
        }
        ImageLoaderHelper helper = ImageLoaderHelper.INSTANCE;
        // Loads the file scaled to fit the ImageView and skips Picasso's memory cache.
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            RequestCreator request = helper.imageLoader.load(uri).fit();
            request.skipMemoryCache();
            request.into(image, null);
        }
        return layout;
    }

    /**
     * Every entry joins entries; NEW ones are also tracked in newEntries. The list is then
     * re-sorted and the picker updated.
     */
    public final void addEntry(ImageEntry entry, int priority) {
        if (priority == UploadPriority.NEW) {
            this.newEntries.add(entry);
        }
        this.entries.add(entry);
        this.sortAndRefresh();
    }
}
