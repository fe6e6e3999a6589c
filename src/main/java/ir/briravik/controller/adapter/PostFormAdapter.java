/*
 * Builds the rows of a form for creating or editing a post in one category, then runs the
 * submission as a chain of asynchronous requests. The constructor creates one FieldOrganizer per
 * input field plus a header row with a category chooser, and getView serves the header at position
 * 0 and each organizer's input or prefilled edit view after it. uploadMedia uploads a video first
 * (a login request, then a blocking upload on a background thread), then photos as a multipart
 * request, and finally calls submitPost. Each answer arrives in onSuccess, which moves to the next
 * step, shows per-field errors, or reports the outcome to the FieldListener. A non-null
 * manageToken means editing an existing post: drafts are left alone, only newly added media is
 * uploaded, and the category chooser is disabled. uploadedVideo, videoLoggedIn, videoFile and
 * pictureListJson carry state from one asynchronous step to the next.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.google.android.gms.maps.model.LatLng;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.ChooseCategoryActivity;
import ir.briravik.app.BriravikApp;
import ir.briravik.app.PostReviewActivity;
import ir.briravik.app.WebViewActivity;
import ir.briravik.app.fragment.CategoryConfig;
import ir.briravik.controller.fieldorganizer.DraftStore;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.fieldorganizer.image.ImageFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.ChatFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.EmailFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.PlaceFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.TelephoneFieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.UrlFieldOrganizer;
import ir.briravik.controller.fieldorganizer.video.VideoFieldOrganizer;
import ir.briravik.controller.listeners.FieldListener;
import ir.briravik.controller.listeners.IndexListener;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.dialog.DialogCallback;
import ir.briravik.dialog.MultiButtonDialog;
import ir.briravik.download.MetaUpdater;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.d.request.MultipartRequest;
import ir.briravik.post.Category;
import ir.briravik.post.FieldValue;
import ir.briravik.post.FullPost;
import ir.briravik.post.PricingPlan;
import ir.briravik.auth.AuthManager;
import ir.briravik.category.CategoryRepository;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.CategoryDraftKey;
import ir.briravik.c.field.FieldScope;
import ir.briravik.c.location.Place;
import ir.briravik.util.HtmlUtils;
import ir.briravik.util.KeyboardUtils;
import ir.briravik.util.LocationUtils;
import ir.briravik.file.FileUtils;
import ir.briravik.widget.BriravikToast;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostFormAdapter extends BaseAdapter implements RequestCallback
{
	/**
	 * Organizers in field order; list row i + 1 is organizers.get(i), because row 0 is the header.
	 */
	public final ArrayList<FieldOrganizer> organizers = new ArrayList<FieldOrganizer>();
	/**
	 * Keyed by each field's getCorresponding() name, the same keys the server uses in validation
	 * errors; also used to look up the "title" and "image" organizers.
	 */
	public final HashMap<String, FieldOrganizer> organizersByName = new HashMap<String, FieldOrganizer>();
	/**
	 * Keyed by the organizer's exact runtime class, so it holds one organizer per class and a
	 * later field with the same class replaces an earlier one; uploadMedia finds the video and
	 * image organizers here.
	 */
	private final HashMap<Class, FieldOrganizer> organizersByClass = new HashMap<>();
	public final ArrayList<FieldOrganizer> extraOrganizers = new ArrayList<FieldOrganizer>();
	public final IndexListener presenter;
	final Activity activity;
	public final Category category;
	final FieldListener listener;
	/**
	 * Existing post being edited; getView reads its fields2 and costs to prefill edit views, and
	 * uploadMedia reads its stored video.
	 */
	public FullPost postData;
	/**
	 * Set from the "token" of a successful submit response.
	 */
	private String token;
	/**
	 * Whole text of a successful photo-upload response; submitPost reads the ids in its "list"
	 * array.
	 */
	private String pictureListJson;
	public View headerView;
	/**
	 * Null when creating a post and non-null when editing; it is sent with SUBMIT_POST and
	 * MANAGE_POST and as "mng_token" in the payload.
	 */
	private final String manageToken;
	/**
	 * Video id sent as "video": the id returned by the upload, or, when editing without a new
	 * video, the stored postData.video or "".
	 */
	String uploadedVideo;
	public boolean duplicatePost;
	boolean fromBusinessCard;
	private String businessCardSlug;
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the adapter;
	 * notifyStatus posts listener calls through it.
	 */
	private Handler handler = new Handler();
	/**
	 * First selected video file, read by the background upload thread started in onSuccess.
	 */
	File videoFile;
	/**
	 * Set to true once a video upload succeeds, so the next uploadMedia pass skips the video step
	 * and goes on to photos or submit.
	 */
	boolean videoLoggedIn = false;
	private String title;
	/**
	 * Builds the organizers and header at once, so getCount and getView are valid as soon as the
	 * adapter exists.
	 */
	public PostFormAdapter(Activity activity, Category category, FieldListener listener, IndexListener presenter, String manageToken)
	{
		this.activity = activity;
		this.category = category;
		this.listener = listener;
		this.presenter = presenter;
		this.manageToken = manageToken;
		buildViews(category);
	}
	private void buildViews(final Category category)
	{
		// Only fields in the INPUT scope get an organizer and a row.
		final FieldScope scope = FieldScope.INPUT;
		for (BaseField field : category.getFields(scope))
		{
			FieldOrganizer organizer = field.createOrganizer(activity, category);
			organizers.add(organizer);
			organizersByName.put(field.getCorresponding(), organizer);
			organizersByClass.put(organizer.getClass(), organizer);
		}
		// The header is inflated without a parent and returned unchanged for row 0 every time, so
		// it is never recycled.
		headerView = LayoutInflater.from(activity).inflate(R.layout.field_input_category_changer, null);
		final Button categoryChanger = (Button) headerView.findViewById(R.id.input);
		categoryChanger.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				KeyboardUtils.hideKeyboard(activity);

				Intent intent = new Intent(activity, ChooseCategoryActivity.class);
				// The chooser result comes back to the activity with request code 129.
				intent.putExtra("categoryFilterType", CategoryConfig.FILTER_TYPE - 1);
				intent.putExtra("briravik.intent.EXTRA_SUGGESTION_TEXT_RES", R.string.search_in_for_send_post_);
				// When the form was opened from a business card, the category chain is walked up
				// to its top ancestor and that ancestor's joined ids are passed on; for a leaf
				// under mid under top, top.joinIds() is sent.
				if (fromBusinessCard)
				{
					Category cat = category;
					while (cat.getParent() != null)
						cat = cat.getParent();
					intent.putExtra(Intent.EXTRA_TEXT, cat.joinIds());
				}
				activity.startActivityForResult(intent, 129);
			}
		});

		// The root category stands for no category chosen yet, so the header shows its error text
		// and error background with padding set explicitly; any other category shows its name on
		// the chooser button.
		if (!category.equals(CategoryRepository.getInstance().rootCategory))
		{
			headerView.findViewById(R.id.error).setVisibility(View.GONE);
			categoryChanger.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out_and_fade_in));
			categoryChanger.setText(category.getName());
		} else
		{
			headerView.findViewById(R.id.error).setVisibility(View.VISIBLE);
			headerView.setBackgroundResource(R.drawable.post_create_item_bg_error);
			int verticalPadding = (int) activity.getResources().getDimension(R.dimen.post_create_item_padding_vertical);
			int horizontalPadding = (int) activity.getResources().getDimension(R.dimen.post_create_item_padding_horizontal);
			headerView.findViewById(R.id.root).setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		}
		
		// Paid categories show a notice that opens the "prices" web page when tapped.
		if (category.isMonetary()) {
			TextView paidIndicator = (TextView) headerView.findViewById(R.id.paidCategory);
			String text = activity.getString(R.string.field_category_paid);
			paidIndicator.setText(HtmlUtils.fromHtmlCompat(text));
			paidIndicator.setVisibility(View.VISIBLE);
			
			paidIndicator.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("page_name", "prices");
					activity.startActivity(intent);
				}
			});
		}
		
		// While editing, the category chooser is disabled, so the post's category cannot be
		// changed.
		if (manageToken!=null)
			headerView.findViewById(R.id.input).setEnabled(false);
	}

	@Override
	public int getCount()
	{
		// One extra row for the header.
		return organizers.size() + 1/*header*/;
	}

	@Override
	public Object getItem(final int position)
	{
		// The header row has no item, so position 0 yields null.
		return position == 0 ? null : organizers.get(position - 1);
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		if (position == 0)
		{

			return headerView;
		}
		// While editing a loaded post, the stored value whose field name matches this row's
		// organizer prefills an edit view; if no stored value matches, the plain input view is
		// returned below.
		if (manageToken!=null && postData!=null)
		{
			FieldOrganizer fieldOrganizer = organizers.get(position - 1);
			for (FieldValue value : postData.fields2) {
				if (value.field.getCorresponding().equals(fieldOrganizer.getField().getCorresponding())) {
					// A URL field with a price gets activePrice from the first pricing plan whose
					// slug equals the field name: a plan with paid == false gives true; no
					// matching plan leaves it false.
					if ((fieldOrganizer instanceof UrlFieldOrganizer) && fieldOrganizer.getField().hasPriceOrUrl()) {
						boolean activePrice = false; 
						for (PricingPlan plan : postData.costs) {
							if (plan.slug.equals(fieldOrganizer.getField().getCorresponding())) {
								activePrice = !plan.paid;
								break;
							}
							
						}
						return ((UrlFieldOrganizer)fieldOrganizer).getEditView(value.value, activePrice);
					}
					else {
						return fieldOrganizer.getEditView(String.valueOf(value.value));
					}
				}
			}
		}
		return organizers.get(position - 1).getInputView();
	}

	/**
	 * Chooses the next upload step: a pending video first, else photos, else submitPost directly.
	 * After a video upload succeeds it is called again with videoLoggedIn set, so one submission
	 * passes through here up to twice.
	 */
	public final void uploadMedia()
	{
		if (!ApiClient.isNetworkAvailable(activity)) {
			BriravikToast.show(activity, R.string.network_unavailable);
		} else {
			// media
			boolean hasVideos = false;
			if (organizersByClass.containsKey(VideoFieldOrganizer.class)) {
				// When creating, any selected video counts; when editing and no new video has been
				// uploaded yet, uploadedVideo is preset and only newly added videos trigger an
				// upload.
				hasVideos = ((VideoFieldOrganizer) organizersByClass.get(VideoFieldOrganizer.class)).getVideos().length > 0;
				// When editing, only a video added in the edit is uploaded; until then the stored
				// postData.video is reused, or an empty string once no videos remain.
				if (manageToken != null && !videoLoggedIn) {
					uploadedVideo = hasVideos ? postData.video : "";
					hasVideos = ((VideoFieldOrganizer) organizersByClass.get(VideoFieldOrganizer.class)).getNewVideos().length > 0;
				}
			}
			boolean hasPictures = false;
			if (organizersByClass.containsKey(ImageFieldOrganizer.class))
			{
				ImageFieldOrganizer imageOrganizer = (ImageFieldOrganizer) organizersByClass.get(ImageFieldOrganizer.class);
				hasPictures = imageOrganizer.getPhotos().length > 0;
				// When editing, only newly added photos need uploading.
				if (manageToken != null) {
					hasPictures = imageOrganizer.getNewPhotos().length > 0;
				}
			}
			// Video step: notifies the listener, records the title, picks the file and asks for
			// upload credentials.
			if (hasVideos && !videoLoggedIn) {
				notifyStatus(ApiMethod.UPLOAD_POST_VIDEOS);
				videoFile = null;
				if (organizersByName.containsKey("title")) {
					title = organizersByName.get("title").getInputValue().toString();
				}
				VideoFieldOrganizer videoFieldOrganizer = (VideoFieldOrganizer) organizersByClass.get(VideoFieldOrganizer.class);
				File[] videoFiles;
				if (manageToken != null) {
					videoFiles = videoFieldOrganizer.getNewVideos(); 
				} else {
					videoFiles = videoFieldOrganizer.getVideos();
				}
				if (videoFiles != null) {
					// Only the first file of the array is uploaded.
					videoFile = videoFiles[0];
				}
				// A login request with no parameters; its answer is handled in the
				// APARAT_VIDEO_LOGIN branch of onSuccess.
				final JsonRpcRequest request = new JsonRpcRequest(ApiMethod.APARAT_VIDEO_LOGIN, this, new Object[0]);
				ApiClient.getInstance().enqueue(request);
			} else if (hasPictures) {
				notifyStatus(ApiMethod.UPLOAD_POST_PHOTOS);
				// Parts are keyed by the photo's index in the array, so null slots and unreadable
				// files leave gaps: photos [a, null, c] send "picture0" and "picture2".
				final Map map = new HashMap();
				File[] photos;
				ImageFieldOrganizer imageFieldOrganizer = (ImageFieldOrganizer) organizersByClass.get(ImageFieldOrganizer.class);
				if (manageToken != null) {
					photos = imageFieldOrganizer.getNewPhotos();
				} else {
					photos = imageFieldOrganizer.getPhotos();
				}
				if (photos != null)
					for (int i = 0; i < photos.length; ++i)
					{
						if (photos[i] == null)
							continue;
						byte[] bytes = FileUtils.readBytes(photos[i]);
						if (bytes != null)
							map.put("picture" + i, new org.apache.http.entity.mime.content.ByteArrayBody(bytes, "pic.jpg"));
					}
				// The answer is handled in the UPLOAD_POST_PHOTOS branch of onSuccess.
				final MultipartRequest request = new MultipartRequest(ApiMethod.UPLOAD_POST_PHOTOS, this, map);

				ApiClient.getInstance().enqueue(request);
			} else {
				submitPost();
			}
		}
	}

	/**
	 * Loads the existing post for manageToken; onSuccess turns the answer into a FullPost and
	 * hands it to listener.onItemSelected.
	 */
	public final void requestManage()
	{
		if (!ApiClient.isNetworkAvailable(activity))
		{
			BriravikToast.show(activity, R.string.network_unavailable);
			return;
		}

		notifyStatus(ApiMethod.MANAGE_POST);
		final JsonRpcRequest request = new JsonRpcRequest(ApiMethod.MANAGE_POST, this, new Object[] { manageToken });
		ApiClient.getInstance().enqueue(request);
	}

	/**
	 * Only for new posts: removes the saved category and each organizer's draft, skipping
	 * telephone and email organizers so their saved values remain.
	 */
	public final void clearDrafts()
	{
		if (manageToken == null)
		{
			new DraftStore(new CategoryDraftKey(), activity.getApplicationContext()).clear();

			for (final FieldOrganizer organizer : organizers)
			{
				if (organizer instanceof TelephoneFieldOrganizer || organizer instanceof EmailFieldOrganizer)
					continue;
				organizer.clearDraft();
			}
		}
	}

	/**
	 * Posting through the handler lets callers on the background upload thread reach the listener
	 * on the handler's thread; MANAGE_POST maps to onReset and every other method to
	 * onTypeSelected.
	 */
	private void notifyStatus(final ApiMethod method)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (method == ApiMethod.MANAGE_POST)
					listener.onReset();
				else
					listener.onTypeSelected(method);
			}
		});
	}

	/**
	 * Builds one flat JSON object keyed by field names and sends it as SUBMIT_POST together with
	 * the manage and auth tokens.
	 */
	final void submitPost()
	{
		try
		{
			notifyStatus(ApiMethod.SUBMIT_POST);
			final JSONObject data = new JSONObject("{}");
			java.util.List<Category> breadcrumbs = category.getBreadcrumbs();

			// Each breadcrumb category is stored under its level name with its id as a string; a
			// breadcrumb at level L with id 42 adds L: "42".
			for (Category any : breadcrumbs)
			{
				String id = String.valueOf(any.getId());
				data.put(any.getLevel(), id);
			}

			ArrayList<Integer> imagesToDelete = null;
			ArrayList<String> imagesToSubmit = null;
			for (FieldOrganizer organizer : organizers)
			{
				if (organizer instanceof PlaceFieldOrganizer)
				{
					PlaceFieldOrganizer placeOrganizer = (PlaceFieldOrganizer) organizer;
					// Place fields add each place level the same way, the chosen exact position as
					// numbers, and the device's last known location as strings when one exists.
					for (final Place place : placeOrganizer.getPlaceHierarchy())
						data.put(place.getLevel(), String.valueOf(place.getId()));
					LatLng exactPosition = placeOrganizer.getExactPosition();
					if (exactPosition != null) {
						data.put("destination_longitude", exactPosition.longitude);
						data.put("destination_latitude", exactPosition.latitude);
					}
					Location lastLocation = LocationUtils.getBestLastKnownLocation(activity);
					if (lastLocation != null)
					{
						data.put("latitude", String.valueOf(lastLocation.getLatitude()));
						data.put("longitude", String.valueOf(lastLocation.getLongitude()));
					}
				} else if (organizer instanceof ImageFieldOrganizer) {
					// The image organizer only supplies deleted indexes and previously uploaded
					// ids; ids of the photos just uploaded come from pictureListJson below.
					imagesToDelete = ((ImageFieldOrganizer) organizer).getDeletedImagesIndexes();
					imagesToSubmit = ((ImageFieldOrganizer) organizer).getPreviouslyNewImages();
				} else if (organizer instanceof VideoFieldOrganizer) {
					// When uploadedVideo is null, org.json's put removes the key, so no "video"
					// entry is sent.
					data.put("video", uploadedVideo);
				} else if (organizer instanceof EmailFieldOrganizer) {
					Object value = organizer.getInputValue();
					if (value != null) {
						String string = String.valueOf(value);
						data.put(organizer.getField().getCorresponding(), string);
					}
					// "hide_email" is sent whenever an email field exists, even if its value is
					// null.
					data.put("hide_email", ((EmailFieldOrganizer)organizer).getHideEmail());
				} else if (organizer instanceof TelephoneFieldOrganizer) {
					Object value = organizer.getInputValue();
					if (value != null) {
						String string = String.valueOf(value);
						data.put(organizer.getField().getCorresponding(), string);
					}
				} else if (organizer instanceof ChatFieldOrganizer) {
					if (((ChatFieldOrganizer) organizer).isChatEnabled()) {
						data.put("chat_enabled", true);
					} else {
						data.put("chat_enabled", false);
					}
				} else  {
					// Every other field sends its input value as a string; a null value adds
					// nothing.
					Object value = organizer.getInputValue();
					if (value != null)
					{
						String string = String.valueOf(value);
						data.put(organizer.getField().getCorresponding(), string);
					}
				}
			}
			// Editing sends a "pictures" object: ids from the upload response followed by
			// previously new ids under "new", and deleted indexes as strings under "delete".
			// Upload ids a, b, previously new x and deletions 0, 3 give
			// {"new":["a","b","x"],"delete":["0","3"]}.
			if (manageToken != null) {
				JSONArray oldPictures = new JSONArray();
				if (pictureListJson != null) {
					JSONArray pics = new JSONObject(pictureListJson).getJSONArray("list");
					for (int i = 0; i < pics.length(); i++) {
						oldPictures.put(pics.getJSONObject(i).getString("id"));
					}
				}
				JSONArray deletedImages = new JSONArray();
				if (imagesToDelete != null) {
					for (int i = 0; i < imagesToDelete.size(); i++) {
						deletedImages.put("" + imagesToDelete.get(i));
					}
				}
				if (imagesToSubmit != null) {
					for (int i = 0; i < imagesToSubmit.size(); i++) {
						oldPictures.put(imagesToSubmit.get(i));
					}
				}
				JSONObject pictures = new JSONObject();
				pictures.put("new", oldPictures);
				pictures.put("delete", deletedImages);
				data.put("pictures", pictures);
			} else {
				// A new post sends uploaded ids as "picture0", "picture1", ... numbered by their
				// order in the response list.
				if (pictureListJson != null)
				{
					JSONArray pics = new JSONObject(pictureListJson).getJSONArray("list");
					for (int i = 0; i < pics.length(); ++i)
					{
						data.put("picture" + i, pics.getJSONObject(i).getString("id"));
					}
				}
			}
			// Stays null for a signed-out user; the request then carries a null auth token.
			String authToken = null;
			if (AuthManager.isAuthenticated())
				authToken = AuthManager.getActiveToken();
			if (manageToken != null)
				data.put("mng_token", manageToken);
			if (businessCardSlug != null)
				data.put("business_card__slug", businessCardSlug);

			// The stored push registration id is sent as "cloud_id" only when it is non-empty.
			SharedPreferences sp = activity.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
			String gcmId = sp.getString("gcm_id", "");
			if (!TextUtils.isEmpty(gcmId))
				data.put("cloud_id", gcmId);
			if (duplicatePost)
				data.put("dup_post", "2");

			// The answer is handled in the SUBMIT_POST branch of onSuccess.
			JsonRpcRequest request = new JsonRpcRequest(ApiMethod.SUBMIT_POST, this, new Object[] { manageToken, authToken, data });
			ApiClient.getInstance().enqueue(request);
		} catch (final Exception e)
		{
			Log.e(getClass().getSimpleName(), "submitPost:: ", e);
			listener.onClear();
			BriravikToast.show(activity, R.string.post_send_unexpected_error);
		}
	}

	/**
	 * Only new posts that did not come from a business card get drafts: the category ids are saved
	 * first, then each organizer's value.
	 */
	public final void saveDraft()
	{
		if (manageToken == null && !fromBusinessCard)
		{
			new DraftStore(new CategoryDraftKey(), activity.getApplicationContext()).save(category.joinIds());

			for (final FieldOrganizer organizer : organizers)
				organizer.saveDraft();
		}
	}

	/**
	 * Blocking multipart POST of the file as "video" with ".mp4" appended to its name ("clip"
	 * becomes "clip.mp4"). A 2xx answer yields uploadfile.id from its JSON; other status codes and
	 * any exception yield null.
	 */
	static String uploadVideoToAparat(String url, File uploadFile)
	{
		try
		{
			MultipartBuilder multipartBuilder = new MultipartBuilder();
			multipartBuilder.type(MultipartBuilder.FORM);
			String fileName = uploadFile.getName() + ".mp4";
			MediaType videoType = MediaType.parse("video/mp4");
			RequestBody fileBody = RequestBody.create(videoType, uploadFile);
			multipartBuilder.addFormDataPart("video", fileName, fileBody);
			RequestBody requestBody = multipartBuilder.build();
			Request request = new Request.Builder().url(url).method("POST", requestBody).build();
			Response response = new OkHttpClient().newCall(request).execute();

			if (response.code() >= 200 && response.code() < 300)
			{
				ResponseBody body = response.body();
				byte[] bytes = body.bytes();
				MediaType contentType = body.contentType();
				// decode with the response charset, falling back to the client's default
				Charset charset;
				if (contentType != null)
				{
					charset = java.nio.charset.StandardCharsets.UTF_8;
					if (contentType.charset() != null)
						charset = contentType.charset();
				} else
				{
					charset = java.nio.charset.StandardCharsets.UTF_8;
				}
				// The body is decoded as UTF-8 unless its content type names a charset.
				return new JSONObject(new String(bytes, charset.name())).getJSONObject("uploadfile").getString("id");
			} else
			{
				// Non-2xx bodies are closed and the method returns null.
				response.body().close();
			}
		} catch (Exception e)
		{
			// any failure is reported to the caller as null
		}
		return null;
	}

	/**
	 * Returns SUBMIT_POST and MANAGE_POST.
	 */
	public static ApiMethod[] getSubmitTypes()
	{
		return new ApiMethod[] { ApiMethod.SUBMIT_POST, ApiMethod.MANAGE_POST };
	}

	/**
	 * Dispatches each answer by request method; any answer without an "error" key is reported as
	 * an unexpected error before any branch runs.
	 */
	@Override
	public void onSuccess(final ApiMethod method, final Object o)
	{
		final JSONObject json = (JSONObject) o;
		if (!json.has("error")) {
			listener.onClear();
			BriravikToast.show(activity, R.string.post_send_unexpected_error);
		} else if (method == ApiMethod.APARAT_VIDEO_LOGIN)
		{
			try
			{
				// Login error 400 ends the chain with a toast; otherwise the returned username and
				// ltoken form the upload address.
				if (json.getInt("error") ==400){
					BriravikToast.show(activity, R.string.post_send_unexpected_error);
				}
				else {
					final String username = json.getString("username");
					final String ltoken = json.getString("ltoken");

					// The upload blocks, so it runs on a new thread. On success it stores the id,
					// sets videoLoggedIn and calls uploadMedia again from this thread to continue
					// with photos or submit.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String uploadUrl = String.format(Locale.ENGLISH, "https://aparat.com/etc/api/uploadfile/luser/%s/ltoken/%s", username, ltoken);
							String videoHash = uploadVideoToAparat(uploadUrl, videoFile);
							if (TextUtils.isEmpty(videoHash)){
								BriravikToast.show(activity, R.string.post_send_unexpected_error);
							} else if (!ApiClient.isNetworkAvailable(activity)) {
								BriravikToast.show(activity, R.string.network_unavailable);
							} else {
								uploadedVideo = videoHash;
								videoLoggedIn = true;
								uploadMedia();
							}
						}
					}).start();

				}
			} catch (JSONException e) {
				BriravikToast.show(activity, R.string.post_send_unexpected_error);
			}
		} else if (method == ApiMethod.UPLOAD_POST_PHOTOS)
		{
			try
			{
				// Code 0 keeps the whole response and submits; -1 is a network error; 1 to 3 join
				// each list entry's "error" with CRLF and show them on the "image" field; other
				// codes do nothing.
				switch (json.getInt("error"))
				{
				case 0:
					if (!ApiClient.isNetworkAvailable(activity)) {
						BriravikToast.show(activity, R.string.network_unavailable);
					} else {
						pictureListJson = o.toString();
						submitPost();
					}
					break;
				case -1:
					listener.onClear();
					BriravikToast.show(activity, R.string.post_send_net_error);
					break;
				case 1:
				case 2:
				case 3:
					listener.onClear();
					final FieldOrganizer fo = organizersByName.get("image");
					JSONObject jso = new JSONObject(o.toString());
					JSONArray list = jso.getJSONArray("list");
					String error = "";
					for (int i = 0; i < list.length(); i++) {
						JSONObject jsonObject = list.getJSONObject(i);
						error = error + jsonObject.getString("error") + "\r\n";
					}
					fo.showError(error);
					break;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				BriravikToast.show(activity, R.string.post_send_unexpected_error);
			}
		} else if (method == ApiMethod.SUBMIT_POST)
		{
			try
			{
				switch (json.getInt("error"))
				{
				// Validation failure: "cat" errors go to the header, and every other key goes to
				// the organizer of the same name, with ["…"] wrapping stripped, so ["Too short"]
				// shows as Too short; keys without an organizer are ignored.
				case 400:
					// Validation errors
					for (final Iterator<String> keys = json.keys(); keys.hasNext();)
					{
						final String key = keys.next();
						String error = json.getString(key);
						if (key.equals("cat"))
						{
							final TextView tv = (TextView) headerView.findViewById(R.id.error);
							tv.setText(error);
							tv.setVisibility(View.VISIBLE);
						} else
						{
							FieldOrganizer fo = organizersByName.get(key);
							if (fo != null) {
								fo.showError(error.replace("[\"", "").replace("\"]", ""));
							}
						}
					}
					listener.onClear();
					BriravikToast.show(activity, R.string.post_send_errors);
					break;
				case -2:
					listener.onClear();
					BriravikToast.show(activity, R.string.post_send_unexpected_error);
					break;
				case -1:
					listener.onClear();
					BriravikToast.show(activity, R.string.post_send_net_error);
					break;
				// Outdated metadata: confirming reloads it, finishes this activity and restarts
				// the app on the new-post screen.
				case 700:

					new MultiButtonDialog(activity, R.string.update, R.string.update_meta_message, R.string.ok_informal, 0, 0, false)
					{
						@Override
						public void onPositive()
						{
							dialog.dismiss();
							MetaUpdater.reload();
							activity.finish();
							final BriravikApp app = BriravikApp.getInstance();
							final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://new_post/"));
							intent.setPackage("af.briravik");
							app.restart(intent);
						}

						@Override
						public void onNeutral()
						{
						}

						@Override
						public void onNegative()
						{
						}
					}.show();
					break;
				case 0:
					// Post is sent successfully
					token = json.getString("token");
					final String message = json.getString("message");
					final String mngToken = json.optString("mng_token");
					clearDrafts();
					listener.onFieldValueChanged(message, mngToken);
					BriravikApp.getInstance().getAnalyticsHolder();
					AnalyticsTracker.trackScreenView(category.buildPath("/add/"));
					final AdjustEvent adjustEvent = new AdjustEvent(BriravikApp.getInstance().getString(R.string.adjust_new_post_submit));
					adjustEvent.addCallbackParameter("category_id", String.valueOf(category.getId()));
					Adjust.trackEvent(adjustEvent);
					break;
				// The full response goes to PostReviewActivity, whose result returns with request
				// code 12000; other codes end here with no action.
				case 444:
					Intent intent = new Intent(activity, PostReviewActivity.class);
					intent.putExtra("json_data", json.toString());
					activity.startActivityForResult(intent, 12000);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BriravikToast.show(activity, R.string.post_send_unexpected_error);
			}
		} else if (method == ApiMethod.MANAGE_POST)
		{
			// 404 means the post was removed, and the screen closes; any other answer is parsed
			// into a FullPost for the listener.
			JSONObject jsonObject = (JSONObject) o;
			try {
				if (jsonObject.has("error")) {
					int error = jsonObject.getInt("error");
					if (error == 404) {
						BriravikToast.show(activity, R.string.post_removed);
						activity.finish();
						return;
					}
				}
				FullPost post2 = new FullPost(activity.getApplicationContext(), manageToken, jsonObject);
				listener.onItemSelected(post2);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onClear();
				BriravikToast.show(activity, R.string.post_send_unexpected_error);
			}
		}
	}
	/**
	 * The message names the cause's class; when there is no cause, the exception falls back to the
	 * HTTP status if a non-200 response exists. Analytics uses the same fallback, and the listener
	 * is cleared in every case.
	 */
	@Override
	public void onFailure(final ApiMethod method, final com.android.volley.VolleyError volleyError)
	{
		try
		{
			BriravikToast.show(BriravikApp.getInstance(), BriravikApp.getInstance().getString(R.string.post_send_net_error_,
					volleyError.getCause().getClass().getSimpleName()));
		} catch (Exception ex3)
		{
			if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode != 200)
				BriravikToast.show(
						BriravikApp.getInstance(),
						BriravikApp.getInstance().getString(R.string.post_send_net_error_, String.valueOf(volleyError.networkResponse.statusCode)));
		}
		try
		{
			final BriravikApp instance = BriravikApp.getInstance();
			instance.getAnalyticsHolder();
			AnalyticsTracker.trackEvent("Submit", method.toString(), volleyError.getCause().getClass().getSimpleName());
		} catch (Exception ex4)
		{
			if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode != 200)
			{
				final BriravikApp instance2 = BriravikApp.getInstance();
				instance2.getAnalyticsHolder();
				AnalyticsTracker.trackEvent("Submit", method.toString(), String.valueOf(volleyError.networkResponse.statusCode));
			}
		}
		listener.onClear();
	}
	/**
	 * A plain-string answer to submit, manage or photo upload is shown as a captcha; confirming
	 * repeats that same step, and cancelling clears progress and shows a failure toast.
	 */
	@Override
	public void onStringResponse(final ApiMethod method, final String captcha)
	{
		if (method == ApiMethod.SUBMIT_POST || method == ApiMethod.MANAGE_POST || method == ApiMethod.UPLOAD_POST_PHOTOS)
		{

			final CaptchaDialog dialog = new CaptchaDialog(activity, captcha);
			dialog.callback = new DialogCallback()
			{
				@Override
				public void onConfirm()
				{
					switch (method)
					{
					case SUBMIT_POST:

						submitPost();
						break;
					case MANAGE_POST:

						requestManage();
						break;
					case UPLOAD_POST_PHOTOS:

						uploadMedia();
						break;
					default:
						break;
					}
				}
				@Override
				public void onCancel()
				{
					listener.onClear();
					if (method == ApiMethod.SUBMIT_POST || method == ApiMethod.UPLOAD_POST_PHOTOS)
						BriravikToast.show(activity, activity.getString(R.string.post_send_captcha_fail));
					else
						BriravikToast.show(activity, activity.getString(R.string.post_manage_captcha_fail));
				}
			};
			dialog.show();
		}
	}

	/**
	 * The flag makes the chooser offer the top-level category and stops drafts; the slug is sent
	 * as "business_card__slug".
	 */
	public void setBusinessCard(boolean b, String slug) {
		fromBusinessCard = b;
		businessCardSlug = slug;
	}

}
