/*
 * Supplies one page per media entry for a post's image pager, building each page view on demand
 * and removing it when the pager drops it. Entries starting with "aparat" are videos. The part
 * after the colon is sent to the aparat fileinfo API, and the returned thumbnail is shown with a
 * tap handler that opens a briravik_af playVideo deep link. Other entries load as images with a t
 * query parameter, and a failed load is reported to AnalyticsManager. On every path the progress
 * bar is hidden once loading ends, whether or not it succeeded.
 */
package ir.briravik.app;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.json.JSONObject;

import java.util.ArrayList;

import ir.briravik.analytics.EventBuilder;
import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.c.location.Place;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.d.callback.CallbackRunner;
import ir.briravik.d.callback.JsonCallback;
import ir.briravik.util.ImageLoaderHelper;

public final class PostImagePagerAdapter extends PagerAdapter {

	/**
	 * Provides managementToken, post and postToken, and runs all UI-thread posts. context is used
	 * only for inflating pages.
	 */
	final PostDetailsActivity activity;
	private final ArrayList<String> imageUrls;
	private final Activity context;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with a null parent, then added to the container below with an explicit
		// MATCH_PARENT size.
		View v = LayoutInflater.from(context).inflate(R.layout.view_post_image, null);
		final ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
		final ImageView playButton = (ImageView) v.findViewById(R.id.video_play_button);
		final ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar1);

		String imageUrl = imageUrls.get(position);
		if (imageUrl.startsWith("aparat")) {
			// Takes the second colon-separated part, so "aparat:abc" yields abc. An entry with no
			// colon throws ArrayIndexOutOfBoundsException here.
			final String fileId = imageUrl.split(":")[1];
			CallbackRunner.execute("http://aparat.com/etc/api/fileinfo/file_id/" + fileId, new JsonCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						// A missing fileinfo object or thumb_link throws JSONException. The catch
						// below turns that into simply hiding the progress bar.
						final String thumbUrl = response.getJSONObject("fileinfo").getString("thumb_link");
						// Image loading and the click listener are posted to the UI thread because
						// they work on the ImageView.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse("briravik_af://playVideo?hashorurl=" + fileId + "&type=A"));
										// Limiting the intent to the app's own package makes the
										// deep link resolve only inside this app.
										intent.setPackage("af.briravik");
										activity.startActivity(intent);
									}
								});
								ImageLoaderHelper.INSTANCE.loadUrlWithCallback(thumbUrl, imageView, new com.squareup.picasso.Callback() {
									@Override
									public void onSuccess() {
										// The play button appears only after the thumbnail has
										// loaded. On error only the progress bar is hidden.
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												pb.setVisibility(View.GONE);
												playButton.setVisibility(View.VISIBLE);
											}
										});
									}

									@Override
									public void onError() {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												pb.setVisibility(View.GONE);
											}
										});
									}
								});
							}
						});

					} catch (Exception e) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pb.setVisibility(View.GONE);
							}
						});
					}
				}

				@Override
				public void onFailure() {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pb.setVisibility(View.GONE);
						}
					});
				}
			});
		} else {
			final String url;
			// The t parameter varies the URL. With a management token it is the current time, so
			// every load uses a new URL; otherwise it is the post's lastModified and stays the same
			// until the post changes.
			if (activity.managementToken != null) {
				url = imageUrl + "?t=" + System.currentTimeMillis();
			} else {
				url = imageUrl + "?t=" + activity.post.lastModified;
			}
			ImageLoaderHelper.INSTANCE.loadUrlWithCallback(url, imageView, new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {
					pb.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					Place storedCity = PlaceDataSource.getInstance().getStoredCity();
					// The event records the post token, the exact URL including its t parameter,
					// and the stored city's name, or null when no city is stored.
					AnalyticsManager.getInstance().track(new EventBuilder().put("current_page", "/post/" + activity.postToken).put("post_token",
							activity.postToken).put("url", url).put("city",
							storedCity != null ? storedCity.getName() : null).put("agent", "system").put(
							"state", "failed").setAction("action_load_image"));
					pb.setVisibility(View.GONE);
				}
			});
		}
		// The page must be in the container before it is returned, because isViewFromObject
		// matches the returned object against the page view.
		container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem returned for this position.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are keyed by the view itself, so an identity comparison is enough.
		return arg0 == arg1;
	}

	/**
	 * The raw list is kept by reference, not copied, and its elements are read as strings.
	 */
	PostImagePagerAdapter(PostDetailsActivity activity, Activity context, ArrayList imageUrls) {
		this.activity = activity;
		this.imageUrls = imageUrls;
		this.context = context;
	}
}
