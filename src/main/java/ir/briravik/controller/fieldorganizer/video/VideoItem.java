package ir.briravik.controller.fieldorganizer.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Stores individual file objects.
 */
public final class VideoItem
{
	private String fileName;

	/**
	 * Resource object associated with the file on disk.
	 */
	File file;

	/**
	 * Position of the file in the existing list. This will be -1 if the file is a newly added one.
	 */
	int index;

	/**
	 * Stores the draft filename. This will be null for non-draft items.
	 */
	String draftPath;

	/**
	 * Creates an item for a file.
	 *
	 * @param file File object.
	 */
	public VideoItem(File file, int index, String draftPath)
	{
		this.file = file;
		this.index = index;
		this.draftPath = draftPath;
		fileName = file.getName();
	}

	/**
	 * Deletes the file from disk.
	 */
	public final void delete()
	{
		// A file that is already gone is skipped without error.
		if (file.exists())
			file.delete();
	}

	public final Bitmap getThumbnail()
	{
		Bitmap bitmap = null;
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try
		{
			mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
			// Reads the frame at time 0. Any failure, or a null frame, yields a blank 150x100
			// bitmap, so callers never get null.
			bitmap = mediaMetadataRetriever.getFrameAtTime(0);
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				mediaMetadataRetriever.release();
			}
			catch (Exception e)
			{
			}
		}
		if (bitmap == null)
		{
			return Bitmap.createBitmap(150, 100, Bitmap.Config.RGB_565);
		}
		return bitmap;
	}
}
