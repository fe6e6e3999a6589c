package ir.briravik.controller.fieldorganizer.video;

import android.view.View;

/**
 * Removes a video item from the gallery and deletes its file from disk.
 */
public final class ThumbnailRemoveListener implements View.OnClickListener
{
	private VideoItem item;
	final VideoGalleryAdapter adapter;

	public ThumbnailRemoveListener(VideoGalleryAdapter adapter, VideoItem item)
	{
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View view)
	{
		// delete the files from disk
		item.delete();

		// Index -1 marks a new item. A draft item gives up its draft path, and any other new item
		// leaves addedItems. An existing item records its original index in removedIndices.
		if (item.index == -1)
		{
			// remove the memory associated with new items
			if (item.draftPath != null)
				adapter.draftPaths.remove(item.draftPath);
			else
				adapter.addedItems.remove(item);
		}
		else
			// add the item to the removedIndices array
			adapter.removedIndices.add(item.index);
		// remove the item from the array of post items
		adapter.items.remove(item);
		// Redraws the gallery and notifies the picker so the counts reflect the removal.
		adapter.refresh();
	}
}
