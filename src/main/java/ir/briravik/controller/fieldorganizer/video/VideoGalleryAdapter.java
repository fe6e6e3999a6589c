/*
 * Holds the queued video items for a gallery and tracks what changed: which items the user added
 * and which existing indices were removed. Every change goes through refresh, which redraws the
 * list and notifies the owning VideoPicker. Each row has a remove button backed by
 * ThumbnailRemoveListener, which edits these lists directly.
 */
package ir.briravik.controller.fieldorganizer.video;

import af.briravik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

public final class VideoGalleryAdapter extends BaseAdapter
{
	/**
	 * Read by getNewVideos and pruned by ThumbnailRemoveListener when an item with index -1 is
	 * removed.
	 */
	ArrayList<VideoItem> addedItems = new ArrayList<>(); //newly added thumbnails
	ArrayList<Integer> removedIndices = new ArrayList<>(); //list of removed indices
	private Context context;
	ArrayList<VideoItem> items; //all the thumbnails
	/**
	 * Not initialised here; ThumbnailRemoveListener only touches it for items that have a
	 * draftPath.
	 */
	ArrayList<String> draftPaths; // draft values
	private VideoPicker listener;

	public VideoGalleryAdapter(Context context, VideoPicker listener)
	{
		this.context = context;
		this.items = new ArrayList<>();
		this.listener = listener;
	}

	public final void refresh()
	{
		// Redraws the rows first, then tells the picker so it can update counts and buttons.
		notifyDataSetChanged();
		listener.notifyListener();
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns the position rather than the VideoItem, so callers must use items directly.
		return position;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_video_gallery_thumb_add, null);

		ImageView remove = (ImageView) layout.findViewById(R.id.remove);
		remove.setOnClickListener(new ThumbnailRemoveListener(this, items.get(position)));
		ImageView image = (ImageView) layout.findViewById(R.id.video);
		// The thumbnail is the frame at time 0, or a blank 150x100 bitmap if that frame cannot be
		// read.
		image.setImageBitmap(items.get(position).getThumbnail());
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		return layout;
	}

	/**
	 * Adds an item to the list.
	 *
	 * @param item Video item.
	 */
	public final void addItem(VideoItem item, int priority)
	{
		// Only USER_ADDED items are recorded as new; other priorities just join the list.
		if (priority == ThumbnailPriority.USER_ADDED)
			addedItems.add(item);
		items.add(item);
		refresh();
	}

	public final File[] getFiles()
	{
		// Returns fresh File objects in queue order, one per item.
		File[] videos = new File[items.size()];
		for (int i = 0; i < videos.length; i++)
			videos[i] = new File(items.get(i).file.getAbsolutePath());
		return videos;
	}
}
