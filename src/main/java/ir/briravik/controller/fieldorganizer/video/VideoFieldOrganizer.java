/*
 * Drives a video-attachment field by pairing a VideoPicker with its VideoGalleryAdapter queue.
 * Inflation creates the picker and binds the queue to the gallery, and later activity results add
 * trimmed or copied videos to that queue. The field's input value is the queued count, while
 * getVideos and getNewVideos supply the files themselves. Permission request 201 re-initialises
 * the picker's directories and can reopen the source dialog.
 */
package ir.briravik.controller.fieldorganizer.video;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.ChoiceOption;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.c.field.VideoField;
import ir.briravik.controller.fieldorganizer.file.FileFieldOrganizer;
import ir.briravik.file.FileUtils;
import ir.briravik.post.Category;
import ir.briravik.util.FileUris;
import ir.briravik.widget.BriravikToast;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoFieldOrganizer extends FileFieldOrganizer
{
	/**
	 * Created in inflateInputView; every method that reads picker needs the input view to have
	 * been inflated first.
	 */
	VideoPicker picker;

	public VideoFieldOrganizer(Context context, BaseField field, Category category)
	{
		super(context, field, category);
		this.hasImageFilter = new ChoiceOption(1, getContext().getString(R.string.filter_video_has), false);
	}

	@Override
	protected View inflateInputView(String previousValue)
	{
		View inputView = super.inflateInputView(previousValue);
		// The picker receives the field's maximum and the previous value, so the queue can start
		// with existing videos.
		picker = new VideoPicker(activity, ((VideoField)field).getMax(), previousValue);
		gallery.setPostCreateAdapter(picker.queue);
		picker.listener = this;
		// Without an app directory, remaining capacity is reported as -1, so the add-button text
		// is not updated.
		if (picker.appDir == null)
			setCurrentState(0, -1);
		else
			setCurrentState(picker.queue.getCount(), picker.maxCount - picker.queue.getCount());
        chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				picker.showSourceDialog();
			}
		});
		return inputView;
	}

	@Override
	protected JSONArray getFilterQuery() throws JSONException
	{
		// When enabled, the filter asks for posts whose video_count is greater than 0.
		if (!filterEnabled)
			return null;
		else
			return toJSONObject("video_count", FilterOperator.GT, 0);
	}

	@Override
	public Object getInputValue()
	{
		return picker.queue.getCount();
	}

	public File[] getVideos()
	{
		File[] files = picker.queue.getFiles();
		File[] videos;
		// Files beyond the limit are dropped. For example, with maxCount 2 and three queued files,
		// only the first two are returned.
		if (files.length > picker.maxCount)
		{
			// keep only as many videos as allowed
			videos = new File[picker.maxCount];
			System.arraycopy(files, 0, videos, 0, picker.maxCount);
		}
		else
			videos = picker.queue.getFiles();
		return videos;
	}

	@Override
	public void setCurrentState(int count, int remainingMaxCount)
	{
		super.setCurrentState(count, remainingMaxCount);
		// The button text changes only while more videos can still be added.
		if (remainingMaxCount > 0)
		{
			if (count == 0)
				chooseButton.setText(R.string.activity_post_button_add_video);
			else
				chooseButton.setText(R.string.activity_post_button_add_more_video);
		}
	}

	public File[] getNewVideos()
	{
		VideoGalleryAdapter queue = picker.queue;
		// Only items recorded as USER_ADDED in addedItems count as new, so videos that were
		// preloaded into the queue are left out.
		File[] videos = new File[queue.addedItems.size()];
		for (int i = 0; i < videos.length; i++)
			videos[i] = new File(queue.addedItems.get(i).file.getAbsolutePath());
		return videos;
	}

	@Override
	public void saveDraft()
	{
		// The draft is the queued files, found again in the post's video directory; the count
		// (the input value) would be read back as a video host's file id.
		draftStore.clear();
	}

	@Override
	public void clearDraft()
	{
		VideoGalleryAdapter queue = picker.queue;
		// Deletes every queued file from disk, then the crop and temp files, leaving no leftovers
		// of this field's draft.
		for (VideoItem item : queue.items)
			item.delete();
		queue.items.clear();
		if (picker.croppedFile != null)
			picker.croppedFile.delete();
		if (picker.tempFile != null)
			picker.tempFile.delete();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results and other request codes are ignored.
		if ((requestCode == 105 || requestCode == 106 || requestCode == 104) && resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				// Request 104 copies the picker's cropped file into the post's video directory
				// under a timestamped name. The new item gets index -1 and USER_ADDED priority, so
				// it is counted as new.
				case 104:
				{
					// copy the temporary video into the video directory
					File file = new File(picker.postVideoDir, "null_hash_" + System.currentTimeMillis());
					try
					{
						file.createNewFile();
						FileUtils.copyFile(picker.croppedFile, file);
						picker.queue.addItem(new VideoItem(file, -1, null), ThumbnailPriority.USER_ADDED);
						picker.notifyListener();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// On failure the partially created copy is removed and the user is told to
						// retry.
						file.delete();
						BriravikToast.show(getContext(), R.string.error_occurred_try_again);
					}
					break;
				}
				case 105:
					// Request 105 starts trimming from the temp file, referenced through a content
					// URI.
					picker.startTrim(FileUris.getUriForFile(picker.activity, picker.tempFile));
					break;
				case 106:
					// Request 106 trims the URI returned by the picker intent; a missing intent is
					// only logged.
					if (data != null)
						picker.startTrim(data.getData());
					else
						Log.e(picker.getClass().getSimpleName(), "onActivityResult() :: PICK_IMAGE_FROM_FILE: data is null");
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 201:
				picker.initDirectories();
				// A grant result of 0 is PackageManager.PERMISSION_GRANTED. The source dialog
				// reopens only if the picker itself asked for the permission.
				if (grantResults.length > 0 && picker.askedPermission && grantResults[0] == 0)
					picker.showSourceDialog();
				break;
			default:
				break;
		}
	}
}
