/*
 * Sets up folders on external storage and fills the gallery adapter with the images a post starts
 * with. A token that is not JSON keeps up to maxCount files already in the post image folder and
 * deletes the rest. A JSON token instead yields URLs for the server image slots that are not
 * marked deleted, plus any previously uploaded names, and each URL gets its own download thread.
 * The class also opens the camera/gallery chooser, asking for storage permission first if needed.
 * It shows a loading dialog before cropping and reports the used and remaining slot counts to a
 * state listener.
 */
package ir.briravik.controller.fieldorganizer.image;

import af.briravik.R;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.controller.listeners.StateListener;
import ir.briravik.dialog.ChooserDialog;
import ir.briravik.download.MetaUpdater;
import ir.briravik.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImagePicker {
	Activity activity;
	final Handler handler = new Handler();
	ImageGalleryAdapter uploadQueue;
	ImagePickerHost cropHelper;
	StateListener stateListener;
	/**
	 * Caps how many local images are kept, and sets the remaining count in updateState.
	 */
	int maxCount;

	File imageDir;
	File editDir;
	File postImageDir;
	File croppedImageFile;
	File tempImageFile;
	/** Set when this picker asked for storage; the grant (201) then reopens its chooser only. */
	boolean askedPermission;

	ImagePicker(Activity activity, int maxCount, String token) {
		this.activity = activity;
		this.uploadQueue = new ImageGalleryAdapter(activity, this);
		this.maxCount = maxCount;
		this.cropHelper = new ImagePickerHost(activity);
		// Must run before the postImageDir listing below, which would otherwise use a null folder.
		initDirectories();

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			final ArrayList<File> download = new ArrayList<>();
			final ArrayList<String> previousImages;
			final ArrayList<Integer> deletedIndexes;
			JSONObject meta = null;
			//noinspection CatchMayIgnoreException
			try {
				// A parse failure leaves meta null, which selects the local-folder path.
				meta = new JSONObject(token);
			} catch (Exception e) {
				// not JSON: an older format, not a real error
			}

			if (meta == null) {
				File[] preLocalImages = this.postImageDir.listFiles();
				// Once maxCount files are collected the flag turns COUNTED and later files are
				// deleted; with maxCount 3 and five files, the first three are kept and the last
				// two are removed.
				LoopStatus download_flag = LoopStatus.START;
				for (int i = 0; preLocalImages != null && i < preLocalImages.length; i++) {
					File image = preLocalImages[i];
					// Stops at the first missing file, so files after it are neither kept nor
					// deleted.
					if (!image.exists()) break;
					if (download_flag.equals(LoopStatus.START)) {
						download.add(image);
						if (download.size() >= this.maxCount)
							download_flag = LoopStatus.COUNTED;
					} else {
						//noinspection ResultOfMethodCallIgnored
						image.delete();
					}
				}

				for (int i = 0; i < download.size(); i++) {
					ImageEntry entry = new ImageEntry(download.get(i), i, null);
					this.uploadQueue.addEntry(entry, UploadPriority.LOCAL);
				}
				// Skips the server download path entirely.
				return;
			}

			//noinspection CatchMayIgnoreException
			try {
				// A missing count or token key throws into the empty catch below before any
				// download thread starts.
				int imageCount = meta.getInt("count");
				// The inner token replaces the outer string and is used to format the URLs and
				// passed to every task.
				token = meta.getString("token");

				deletedIndexes = new ArrayList<>();
				previousImages = new ArrayList<>();

				// ics is optional, but when present both its delete and new arrays are read.
				if (!meta.isNull("ics")) {
					JSONArray deletes = meta.getJSONObject("ics").getJSONArray("delete");
					for (int i = 0; i < deletes.length(); i++)
						deletedIndexes.add(deletes.getInt(i));

					JSONArray uploadeds = meta.getJSONObject("ics").getJSONArray("new");
					for (int i = 0; i < uploadeds.length(); i++)
						previousImages.add(uploadeds.getString(i));
				}

				String url = MetaUpdater.getManageTemplate();
				ArrayList<ImageDownload> downloads = new ArrayList<>();
				// Slot 0 uses the bare token and later slots use token.i. For token "abc", count 3
				// and delete [1], this gives URLs for "abc" and "abc.2". Each URL ends with the
				// current time as a t parameter.
				if (!deletedIndexes.contains(0)) {
					String url0 = String.format(Locale.US, url, token) + "?t=" + System.currentTimeMillis();
					downloads.add(new ImageDownload(this, url0, 0, null));
				}

				for (int i = 1; i < imageCount; i++) {
					if (deletedIndexes.contains(i)) continue;
					String url0 = String.format(Locale.US, url, token + "." + i) + "?t=" + System.currentTimeMillis();
					downloads.add(new ImageDownload(this, url0, i, null));
				}
				for (String name : previousImages) {
					url = String.format(Locale.US, MetaUpdater.getUploadedTemplate(), name);
					// Index -1 plus a name marks these as earlier uploads, which use a different
					// URL template.
					downloads.add(new ImageDownload(this, url, -1, name));
				}

				this.uploadQueue.previousImages = previousImages;
				this.uploadQueue.deletedIndexes = deletedIndexes;

				// Every thread gets the same downloads list and the same (still empty) download
				// list.
				for (int i = 0; i < downloads.size(); i++) {
					new Thread(new ImageDownloadTask(this, downloads, i, token, download)).start();
				}
			} catch (Exception e) {
			}
		} else {
			// Storage is not mounted, so no image is queued and the folders are left unset.
			imageDir = null;
			editDir = null;
		}
	}

	private enum LoopStatus {
		START,
		COUNTED
	}

	/**
	 * All paths sit under the external storage root: icm/briravik, its edit/image and post/image
	 * subfolders, and the crop and temp files. mkdirs results are ignored. Nothing is set when
	 * storage is not mounted.
	 */
	final void initDirectories() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			this.imageDir = new File(new File(Environment.getExternalStorageDirectory(), "icm"), "briravik");
			//noinspection ResultOfMethodCallIgnored
			this.imageDir.mkdirs();
			this.editDir = new File(this.imageDir, "edit/image");
			//noinspection ResultOfMethodCallIgnored
			this.editDir.mkdirs();
			this.postImageDir = new File(Environment.getExternalStorageDirectory(), "icm/briravik/post/image");
			//noinspection ResultOfMethodCallIgnored
			this.postImageDir.mkdirs();
			this.croppedImageFile = new File(this.imageDir, "post_pic_cropped.jpg");
			this.tempImageFile = new File(this.imageDir, "post_pic_temp.jpg");
		}
	}

	final void showImageChooser() {
		if (PermissionUtils.hasPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			String[] items = {
					this.activity.getApplicationContext().getString(R.string.dialog_image_select_camera),
					this.activity.getApplicationContext().getString(R.string.dialog_image_select_gallery),
			};
			final ChooserDialog dialog = new ChooserDialog(activity, items, R.string.dialog_image_select);
			dialog.setItemClickListener(new ImageCameraOrGalleryListener(this, dialog));
			dialog.show();
		} else if (!BriravikApp.getInstance()
				.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE)
				.getBoolean("strgperm", true)) {
			Toast.makeText(this.activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackEvent("permission", "blocked", "storage");
		} else {
			askedPermission = true;
			PermissionUtils.createPermissionDialog(this.activity, new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
			}, 201, R.string.permission_storage_explanation).show();
		}
	}

	/**
	 * The crop step starts after a fixed 1000 ms behind a non-cancelable dialog, which
	 * StartCropTask dismisses.
	 */
	final void showLoadingDialog(final Uri photoUri) {
		final ProgressDialog dialog = new ProgressDialog(this.activity);
		dialog.setMessage(this.activity.getString(R.string.loading_image));
		dialog.setCancelable(false);
		dialog.show();
		final Handler handler = new Handler();
		handler.postDelayed(new StartCropTask(this, dialog, photoUri), 1000);
	}

	/**
	 * With maxCount 5 and two queued entries, the listener gets (2, 3); nothing happens if no
	 * listener is set.
	 */
	final void updateState() {
		int count = this.uploadQueue.getCount();
		if (stateListener != null)
			stateListener.setCurrentState(count, this.maxCount - count);
	}
}
