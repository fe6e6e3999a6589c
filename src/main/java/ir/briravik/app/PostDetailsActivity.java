/*
 * Shows one classified post in a dialog-styled screen, either as a public view or, when a
 * management token is present, as the owner's management page with status, stats, payment and edit
 * controls. Loading starts from the launching URI's query parameters. fetchPost sends a JSON-RPC
 * request, or when offline reads a stored copy, and the reply or stored post flows through
 * onSuccess or onPostLoaded into showPostView and populatePostViews. A plain string reply is
 * treated as a captcha, and the same request is resent once it is solved. Paying runs as a chain:
 * PurchaseActivity returns the chosen plans, the billing helper runs the store purchase,
 * submitPayment reports it with PAY_POST, and a successful reply consumes the purchase and
 * refetches the post.
 */
package ir.briravik.app;

import af.briravik.R;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.briravik.analytics.EventBuilder;
import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.app.fragment.RegisterFragment;
import ir.briravik.business.model.BusinessPost;
import ir.briravik.chat.phone.CountryCode;
import ir.briravik.chat.phone.PhoneNumber;
import ir.briravik.controller.billing.BillingHelper;
import ir.briravik.controller.billing.BillingResult;
import ir.briravik.controller.billing.BillingResultListener;
import ir.briravik.controller.billing.ConsumePurchaseTask;
import ir.briravik.controller.billing.Purchase;
import ir.briravik.controller.billing.PurchaseFinishedListener;
import ir.briravik.controller.billing.PurchaseRecoverer;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.listeners.DismissListener;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.dialog.ContactDialog;
import ir.briravik.dialog.ReportPostDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.post.ManagedPost;
import ir.briravik.post.FullPost;
import ir.briravik.post.FieldValue;
import ir.briravik.post.PostState;
import ir.briravik.post.PricingPlan;
import ir.briravik.auth.AuthManager;
import ir.briravik.category.BoolCallback;
import ir.briravik.category.PostLoadCallback;
import ir.briravik.category.PostListKeys;
import ir.briravik.category.PostStore;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.FontUtils;
import ir.briravik.util.LocationUtils;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.util.PermissionUtils;
import ir.briravik.util.ViewUtils;
import ir.briravik.util.calendar.PersianDate;
import ir.briravik.util.calendar.PersianDateFormatter;
import ir.briravik.widget.BriravikToast;
import ir.briravik.widget.FloatingActionButton;
import ir.briravik.widget.HorizontalSnappingView;
import ir.briravik.widget.PostImageGallery;
import ir.briravik.widget.PostScrollListener;
import ir.briravik.widget.PostScrollView;
import ir.briravik.widget.toolbar.ActionItem;
import ir.briravik.widget.toolbar.ToolbarStyle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map, local store, billing, network and scroll callbacks itself, so each
 * asynchronous result returns to this one instance and reads the fields that earlier steps set.
 */
public class PostDetailsActivity extends ToolbarActivity implements
		OnMapReadyCallback, PostLoadCallback, BoolCallback, BillingResultListener,
		PurchaseFinishedListener, DismissListener, RequestCallback,
		PostScrollListener {
	/**
	 * Contact dialog, rebuilt on each populatePostViews call and opened by the floating contact
	 * button.
	 */
	ContactDialog actionDialog;
	/**
	 * Created only in the request-code 9002 branch of onActivityResult, before the purchase flow
	 * starts. The billing callbacks and the PAY_POST handling retitle or dismiss it directly,
	 * while the captcha and failure paths check it for null before dismissing.
	 */
	ProgressDialog progressDialog;
	Dialog dialog;
	/**
	 * Set only in onPurchaseFinished on success. submitPayment, the PAY_POST response and the captcha
	 * resend all read it, so those paths must not run before a successful billing result.
	 */
	private Purchase purchase;
	/**
	 * Plans chosen in PurchaseActivity, replaced when its result arrives; submitPayment sends
	 * their ids with the PAY_POST request.
	 */
	private ArrayList<PricingPlan> postCosts = new ArrayList<>();
	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread;
	 * onActivityResult uses it to start the purchase flow.
	 */
	final Handler handler = new Handler();
	/**
	 * When non-null the screen is in management mode: fetchPost asks for MANAGE_POST, the contact
	 * dialog is told so, the gallery parallax is off and the post is not added to recently viewed.
	 */
	String managementToken;
	/**
	 * Verification token from the launching URI, sent as the third MANAGE_POST argument.
	 */
	private String postCode;
	/**
	 * Public token from the URI; a MANAGE_POST reply overwrites it with the token the server
	 * returns.
	 */
	String postToken;
	/**
	 * Source tag from the URI. "my_posts" and "bookmark" pick the local list used offline,
	 * "my_posts" also stores each fetched post, and any value is appended to the tracked screen
	 * name.
	 */
	String referrer;
	View progressBar;
	/**
	 * Offline placeholder; tapping it hides it and retries fetchPost.
	 */
	View networkUnavailableLayout;
	FloatingActionButton contactFab;
	View reportButton;
	/**
	 * Post being shown; null until the first fetch or store load succeeds, so the scroll and
	 * toolbar action handlers check it before use.
	 */
	FullPost post;
	PostImageGallery imageGallery;
	ArrayList<String> imageUrls;
	/**
	 * Null until onMapReady, so populatePostViews requests the map only once even when the post is
	 * shown again.
	 */
	GoogleMap map;
	private RelativeLayout statsContainer;
	private ColumnChartView statsChart;
	private TextView statsTotal;
	/**
	 * Assigned only in the portrait, non-extra-large branch of onCreate, the same branch that
	 * registers the scroll listener, so onScroll and onScrollEnd find it set.
	 */
	private View toolbarShadow;
	private Button chargeHistoryButton;

	/**
	 * Filter JSON array from the URI, attached to the bookmark and close analytics events; stays
	 * null when missing or not valid JSON.
	 */
	private JSONArray filterParams;

	/**
	 * Fills the post views from the current post. The method argument decides whether the
	 * management section is wired. It runs again after each refetch, so the fields table is
	 * emptied before its rows are rebuilt.
	 */
	private void populatePostViews(final ApiMethod method) {
		final Resources resources = getResources();
		final TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(post.getTitle());
		final TextView dateView = (TextView) findViewById(R.id.date);
		dateView.setText(post.getTimeAgo(resources));
		if (post.isLocalPush()) {
			findViewById(R.id.urgent_post).setVisibility(View.VISIBLE);
		}
		if (post.hasLadder) {
			final View ladderView = findViewById(R.id.ladder);
			ladderView.setVisibility(View.VISIBLE);
			ladderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		final RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView
				.getLayoutParams();
		titleParams.setMargins(dateView.getWidth(), titleParams.topMargin,
				titleParams.rightMargin, titleParams.bottomMargin);
		((TextView) findViewById(R.id.description)).setText(post.description);
		final TableLayout fieldsTable = (TableLayout) findViewById(R.id.dyna_fields);
		// Cleared first because a refetch after editing or payment calls this method again and
		// would otherwise append duplicate rows.
		fieldsTable.removeAllViews();
		for (final FieldValue field : post.getFields()) {
			// Fields with an empty value get no row.
			if (!TextUtils.isEmpty(field.value)) {
				final FieldOrganizer organizer = field.field.createOrganizer(this,
						post.category);
				final TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				final TableRow.LayoutParams titleCellParams = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				// The value view is added first and the title view second, each with its own cell
				// parameters. Only the title cell gets the 10 dp left margin.
				final TableRow.LayoutParams valueCellParams = new TableRow.LayoutParams(
						0, TableRow.LayoutParams.WRAP_CONTENT);
				titleCellParams.leftMargin = DeviceInfo.dpToPx(10.0f);
				final TableRow row = new TableRow(this);
				row.setLayoutParams(rowParams);
				row.addView(organizer.getDisplayValueView(field.value),
						valueCellParams);
				row.addView(organizer.getDisplayTitleView(), titleCellParams);
				fieldsTable.addView(row);
			}
		}
		// Applied after every row exists, so all the new cells get the default font.
		FontUtils.applyDefaultFont(fieldsTable);
		// The gallery list comes from the post. A video, when present, becomes its first entry,
		// marked by a prefix before its id.
		imageUrls = post.getImageUrls();
		if (!TextUtils.isEmpty(post.video)) {
			imageUrls.add(0, "aparat:" + post.video);
		}
		imageGallery = (PostImageGallery) findViewById(R.id.files);
		if (imageUrls.size() > 0) {
			imageGallery.setAdapter(new PostImagePagerAdapter(this, this, imageUrls));
			imageGallery.setVisibility(View.VISIBLE);
			// On large and extra-large tablets the gallery height is four fifths of the screen
			// width. For example, 1200 px wide gives (1200 << 2) / 5 = 960 px.
			if (DeviceInfo.getInstance().isLargeTablet
					|| DeviceInfo.getInstance().isXLargeTablet) {
				((RelativeLayout.LayoutParams) imageGallery.getLayoutParams()).height = (getResources()
						.getDisplayMetrics().widthPixels << 2) / 5;
			}
		} else {
			imageGallery.setVisibility(View.GONE);
			// Without images the title moves below the toolbar, which becomes opaque.
			final RelativeLayout.LayoutParams offsetParams = (RelativeLayout.LayoutParams) titleView
					.getLayoutParams();
			final int actionBarOffset = (int) getResources().getDimension(
					R.dimen.action_bar_offset);
			offsetParams.setMargins(offsetParams.leftMargin, actionBarOffset,
					offsetParams.rightMargin, offsetParams.bottomMargin);
			titleView.setLayoutParams(offsetParams);
			titleView.requestLayout();
			toolbarHelper.setAlpha(255);
		}
		if (post.locationAvailable) {
			findViewById(R.id.mapContainer).setVisibility(View.VISIBLE);
			// The map is requested only once; onMapReady stores it, so later calls skip this
			// block.
			if (map == null) {
				if (isGooglePlayAvailable()) {
					((SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.map)).getMapAsync(this);
				} else {
					// Without Google Play services the map fragment is hidden and a placeholder
					// layer with a map icon is shown instead. Its install button is wired in
					// onCreate.
					final Fragment mapFragment = getSupportFragmentManager()
							.findFragmentById(R.id.map);
					final View unavailableLayer = findViewById(R.id.mapUnavailabeLayer);
					getSupportFragmentManager().beginTransaction()
							.hide(mapFragment).commit();
					unavailableLayer.setVisibility(View.VISIBLE);
					FontUtils.setPersianText(
							findViewById(R.id.mapUnavailabeBackground),
							getString(R.string.ico_map));
				}
			}
		}
		// The last argument tells the dialog whether the viewer is managing the post.
		actionDialog = new ContactDialog(this, post, referrer,
				managementToken != null);
		actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
			}
		});
		// The contact button fades in only once a post has been shown.
		contactFab.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_in));
		contactFab.setVisibility(View.VISIBLE);
		contactFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionDialog.show();
			}
		});
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The report dialog gets the public token, which MANAGE_POST replies also fill in.
				new ReportPostDialog(PostDetailsActivity.this, postToken).show();
			}
		});
		// Related posts need at least one similar post and API level 11 or higher.
		if (post.similarPosts.size() > 0 && DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
			final HorizontalSnappingView relatedPostsView = (HorizontalSnappingView) findViewById(R.id.related_posts);
			findViewById(R.id.related_posts_title).setVisibility(View.VISIBLE);
			relatedPostsView.setItems(post.similarPosts);
		}
		// Management controls are wired only for MANAGE_POST. Stored copies and public views skip
		// this branch, and the container is made visible only at its end.
		if (method == ApiMethod.MANAGE_POST) {
			final TextView statusView = (TextView) findViewById(R.id.status);
			final TextView statusMessageView = (TextView) findViewById(R.id.statusMsg);
			((TextView) findViewById(R.id.msg)).setText(post.message);
			final Button payButton = (Button) findViewById(R.id.pay);
			// The pay control starts shown and the verify controls hidden. The state switch below
			// hides or shows the ones that apply.
			payButton.setVisibility(View.VISIBLE);
			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPurchase();
				}
			});
			final Button verifyPhoneButton = (Button) findViewById(R.id.verifyPhone);
			verifyPhoneButton.setVisibility(View.GONE);
			findViewById(R.id.verification_code).setVisibility(View.GONE);
			verifyPhoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					verifyPhone();
				}
			});
			findViewById(R.id.delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openRemovePost();
						}
					});
			findViewById(R.id.edit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openEditPost();
						}
					});
			findViewById(R.id.verification_code).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							verifyPhone();
						}
					});
			// Each state sets the status label, message and colour, and decides whether the pay
			// button reads upgrade or pay, or is hidden.
			switch (post.getState()) {
			case PUBLISHED:
				statusView.setText(getString(R.string.post_status_published));
				statusMessageView.setText(R.string.post_status_P);
				statusMessageView.setTextColor(-15493816);
				payButton.setText(R.string.upgrade);
				break;
			case IN_RELEASE_QUEUE:
				statusView.setText(getString(R.string.post_status_in_publish_queue));
				statusMessageView.setText(R.string.post_status_X);
				statusMessageView.setTextColor(-15493816);
				payButton.setText(R.string.upgrade);
				break;
			case WAITING_FOR_CONFIRMATION:
				statusView.setText(getString(R.string.post_status_waiting_for_confirmation));
				statusView.setBackgroundColor(-13402429);
				statusMessageView.setText(R.string.post_status_I);
				statusMessageView.setTextColor(-13402429);
				payButton.setText(R.string.upgrade);
				break;
			// Phone verification state: pay is hidden and verify is shown. The code field appears
			// only when the signed-in phone does not match the post's phone.
			case WAITING_FOR_PHONE_VERIFICATION:
				statusView.setText(getString(R.string.post_status_waiting_for_phone_confirmation));
				statusView.setBackgroundColor(-13402429);
				statusMessageView.setText(R.string.post_status_F);
				statusMessageView.setTextColor(-13402429);
				payButton.setVisibility(View.GONE);
				verifyPhoneButton.setVisibility(View.VISIBLE);
				if (isOwnedByCurrentUser()) {
					findViewById(R.id.verification_code).setVisibility(View.GONE);
					statusMessageView.setText(R.string.post_status_F_Verified);
					break;
				}
				findViewById(R.id.verification_code).setVisibility(View.VISIBLE);
				break;
			case WAITING_FOR_REVIEW:
				statusView.setText(getString(R.string.post_status_waiting_for_review));
				statusView.setBackgroundColor(-1275372);
				statusMessageView.setText(R.string.post_status_N);
				statusMessageView.setTextColor(-1275372);
				payButton.setText(R.string.upgrade);
				break;
			case WAITING_FOR_PAYMENT:
				statusView.setText(getString(R.string.post_status_waiting_for_payment));
				statusView.setBackgroundColor(-1275372);
				statusMessageView.setText(R.string.post_status_W);
				statusMessageView.setTextColor(-1275372);
				payButton.setText(R.string.pay);
				break;
			case NEEDS_CHANGES_BY_USER:
				statusView.setText(getString(R.string.post_status_needs_changes));
				statusView.setBackgroundColor(-1275372);
				statusMessageView.setText(R.string.post_status_E);
				statusMessageView.setTextColor(-1275372);
				payButton.setText(R.string.pay);
				break;
			case REJECTED:
				statusView.setText(getString(R.string.post_status_rejected));
				statusView.setBackgroundColor(-65536);
				payButton.setText(R.string.upgrade);
				break;
			// States without a case hide the pay button.
			default:
				payButton.setVisibility(View.GONE);
				break;
			}
			for (final PricingPlan plan : post.costs) {
				if (plan.planId == 1L && plan.paid) {
					break;
				}
			}
			findViewById(R.id.manage_post_container).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens plan selection with the management token and the current costs. Its result returns to
	 * onActivityResult under request code 9002.
	 */
	private void openPurchase() {
		final Intent intent = new Intent(this, PurchaseActivity.class);
		intent.putExtra("token", post.managementToken);
		intent.putExtra("briravik.intent.EXTRA_POST_COSTS", post.costs);
		startActivityForResult(intent, 9002);
	}

	/**
	 * Shared by the verify button and the verification code field. If the signed-in phone matches
	 * the post's phone, ownership is checked at once through onDismiss. Otherwise a registration
	 * fragment is added, prefilled with the post's phone number parsed as an Iranian number.
	 */
	private void verifyPhone() {
		if (isOwnedByCurrentUser()) {
			onDismiss();
		} else {
			final RegisterFragment fragment = RegisterFragment
					.newInstance(PhoneNumber.parse(post.getHint(),
							CountryCode.IRAN).number, "manage_post");
			final FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(fragment, null);
			// commitAllowingStateLoss lets the add go through even after the activity state has
			// been saved, where commit would throw.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Request code 612; a RESULT_OK return makes onActivityResult pass the data up and close this
	 * screen.
	 */
	private void openRemovePost() {
		final Intent intent = new Intent(this, PostRemoveActivity.class);
		intent.putExtra("extra_management_  token", managementToken);
		intent.putExtra("post_token", post.getToken());
		intent.putExtra("extra_post_status", post.getState().ordinal());
		startActivityForResult(intent, 612);
	}

	/**
	 * Request code 614; a RESULT_OK return makes onActivityResult refetch the post so the edits
	 * show.
	 */
	private void openEditPost() {
		final Intent intent = new Intent(this, PostCreateActivity.class);
		intent.putExtra("briravik.intent.EXTRA_MANAGEMENT_TOKEN", managementToken);
		startActivityForResult(intent, 614);
	}

	/**
	 * Dims the window behind the screen and sizes it as a dialog on tablets. It then sets up the
	 * overlay toolbar and fixed views, and loads the post only on a fresh start; a recreated
	 * activity does not fetch here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		if (DeviceInfo.getInstance().isLargeTablet
				|| DeviceInfo.getInstance().isXLargeTablet) {
			// Tablets get a window of five sixths of the screen height and four fifths of its
			// width. For example, 1920 x 1200 px gives 1600 x 960 px.
			params.height = getResources().getDisplayMetrics().heightPixels * 5
					/ 6;
			params.width = (getResources().getDisplayMetrics().widthPixels << 2) / 5;
		}
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		// From API 11 on, tapping outside the window closes the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setFinishOnTouchOutside(true);
		}
		setContentView(R.layout.activity_post_details);
		toolbarHelper.setStyle(ToolbarStyle.OVERLAY);
		// Scroll-driven toolbar fading and parallax are used only in portrait on screens below
		// extra-large. The shadow starts fully transparent.
		if ((!DeviceInfo.getInstance().isLandscape)
				&& (!DeviceInfo.getInstance().isXLargeTablet)) {
			toolbarHelper.show();
			this.toolbarShadow = findViewById(R.id.toolbar_shadow);
			ViewCompat.setAlpha(this.toolbarShadow, 0);
			((PostScrollView) findViewById(R.id.post_scrollview_root))
					.setPostScrollListener(this);
		}

		contactFab = (FloatingActionButton) findViewById(R.id.fab_contact);
		reportButton = findViewById(R.id.report);
		statsContainer = (RelativeLayout) findViewById(R.id.stats_container);
		statsChart = (ColumnChartView) findViewById(R.id.stats_chart);
		statsTotal = (TextView) findViewById(R.id.stats_total);
		chargeHistoryButton = (Button) findViewById(R.id.charge_history);
		progressBar = findViewById(R.id.progress_bar);
		networkUnavailableLayout = findViewById(R.id.network_unavailable_layout);
		// Retry: hide the offline layer, show progress and try the fetch again.
		networkUnavailableLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkUnavailableLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				fetchPost();
			}
		});
		((Button) findViewById(R.id.installGPSButton))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the store listing for Google Play services, used by the
						// placeholder shown when the map cannot load.
						Intent intent = new Intent(
								"com.google.android.finsky.BROWSE");
						intent.setData(Uri.parse("market://details?id="
								+ "com.google.android.gms"));
						startActivity(intent);
					}
				});

		if (savedInstanceState == null) {
			loadPostFromIntent();
		}
	}

	/**
	 * Reads the tokens and context from the launching URI's query parameters. Without a URI the
	 * intent is tracked as an error and the screen closes. With neither a public nor a management
	 * token it also closes, so a fetch started here always has at least one token.
	 */
	private void loadPostFromIntent() {
		if (getIntent().getData() != null) {
			String filteringParamsJson;
			postToken = getIntent().getData().getQueryParameter("token");
			managementToken = getIntent().getData()
					.getQueryParameter("mng_token");
			postCode = getIntent().getData().getQueryParameter("vrf_token");
			referrer = getIntent().getData().getQueryParameter("ref");
			filteringParamsJson = getIntent().getData().getQueryParameter(
					"briravik.intent.EXTRA_API_FILTER_PARAMS");
			// A malformed filter string is only logged, and filterParams keeps its earlier value.
			if (!TextUtils.isEmpty(filteringParamsJson)) {
				try {
					filterParams = new JSONArray(filteringParamsJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (postToken == null && managementToken == null) {
				finish();
			} else {
				fetchPost();
			}

		} else {
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackEvent(
					"Error",
					"postDetails",
					getIntent().toString());
			finish();
		}
	}

	/**
	 * Builds the daily views column chart from stats, whose values must parse as numbers. Keys and
	 * values are read by position in the map's iteration order. Entries are sampled, not all
	 * drawn.
	 */
	private void showStatsChart(final Map<String, String> stats) {
		final List<Column> columns = new ArrayList<>();
		final List<AxisValue> axisXValues = new ArrayList<>();
		final SimpleDateFormat databaseFormat = new SimpleDateFormat(
				"yyyy/MM/dd");

		final int color = getResources().getColor(R.color.red_high);
		final int count = stats.size();
		int index = 0;
		// Entries skipped per step grow with the count. For example, 14 entries give xScale 3, so
		// the loop visits indices 0, 3, 6 and 9, then 12, which is moved to 13.
		final int xScale = (count / 6) + 1;
		while (index < count) {
			// A step that would reach or pass the end jumps to the last entry instead, so the
			// final entry always gets a column.
			if (index + xScale >= count) {
				index = count - 1;
			}
			final float value = Float.valueOf(stats.values().toArray()[index]
					.toString());
			final SubcolumnValue columnValue = new SubcolumnValue(value, color);
			// The column label shows the view count truncated to an integer, in Persian digits.
			columnValue.setLabel(NumberFormatUtils.toPersianDigits(String.valueOf((int) columnValue.getValue())));
			final List<SubcolumnValue> values = new ArrayList<>();
			values.add(columnValue);
			// The last entry is labelled today whatever its key. Other entries use their
			// yyyy/MM/dd key converted to a Persian date.
			if (index == count - 1) {
				axisXValues.add(new AxisValue(axisXValues.size()).setLabel(
						getResources().getString(R.string.today)));
			} else {
				final String date = stats.keySet().toArray()[index].toString();
				PersianDate pd = null;
				try {
					pd = PersianDateFormatter.toPersianDate(databaseFormat
							.parse(date));
				} catch (final ParseException e) {
				}
				// An unparseable key adds no x-axis label for its column.
				if (pd != null) {
					final String dateStr = String.valueOf(pd.year) + "/"
							+ String.valueOf(pd.month) + "/"
							+ String.valueOf(pd.day);
					axisXValues.add(new AxisValue(axisXValues.size()).setLabel(NumberFormatUtils
							.toPersianDigits(dateStr)));
				}
			}
			final Column column = new Column(values);
			column.setHasLabels(true);
			column.setHasLabelsOnlyForSelected(false);
			column.setHasLabelsOnlyForSelected(false);
			columns.add(column);
			index += xScale;

		}
		final ColumnChartData columnData = new ColumnChartData(
				columns);
		columnData.setStacked(false);
		final Axis xAxis = new Axis();
		final Axis yAxis = new Axis();
		yAxis.setHasLines(true);
		xAxis.setValues(axisXValues);
		xAxis.setAutoGenerated(false);
		xAxis.setName(getResources().getString(R.string.date));
		yAxis.setName(getResources().getString(R.string.views_count));
		columnData.setAxisXBottom(xAxis);
		columnData.setAxisYLeft(yAxis);
		statsChart.setZoomEnabled(false);
		statsChart.setValueSelectionEnabled(false);
		statsChart.setColumnChartData(columnData);
		statsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * True only when Play services report SUCCESS. Any other status, such as an update being
	 * required, counts as unavailable.
	 */
	final boolean isGooglePlayAvailable() {
		return GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS ? true
				: false;
	}

	/**
	 * Reuses this activity for a new post URI. The stored intent is replaced first so
	 * loadPostFromIntent reads the new parameters.
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		setIntent(intent);
		loadPostFromIntent();
	}

	/**
	 * The billing helper gets the result first. Only results it does not handle reach the
	 * request-code branches below.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final BillingHelper iabHelper = BriravikApp.getInstance().getController();
		if ((iabHelper == null)
				|| !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// 9001 is the code the purchase flow is launched with, so reaching this branch means
			// the helper did not take the result; it is only logged.
			if (requestCode == 9001) {
				Log.w(getClass().getSimpleName(),
						"onActivityResult NOT handled by IABUtil, iabHelper= "
								+ iabHelper);
			} else if (requestCode == 612 && resultCode == RESULT_OK) {
				// Removal succeeded: the result is forwarded to the caller and this screen closes.
				this.setResult(RESULT_OK, data);
				finish();
			} else if (requestCode == 9002 && resultCode == RESULT_OK) {
				// Turns the chosen plans into comma-separated id lists and a total price for the
				// purchase string. The delimiter is empty for the first plan and a comma after it.
				// For example, plans 1 and 3 with pay ids 11 and 12 and prices 5000 and 2000 give
				// "1,3", "11,12" and "service_7000".
				postCosts = (ArrayList) data.getExtras().getSerializable(
						"briravik.intent.EXTRA_POST_NEW_COSTS");
				String plansIds = "";
				String orderIds = "";
				String delimiter = "";
				int totalPrice = 0;
				for (final PricingPlan plan : postCosts) {
					plansIds += delimiter + plan.planId;
					orderIds += delimiter + plan.payId;
					delimiter = ",";
					totalPrice += plan.price;
				}

				final String paymentString = "service_" + totalPrice;

				// The billing and PAY_POST callbacks later retitle and dismiss this dialog.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.checking_payment));
				progressDialog.show();

				final String planIds = plansIds;
				final String payIds = orderIds;
				// The purchase flow is started from the UI thread's queue. Its result returns through
				// onPurchaseFinished with request code 9001.
				handler.post(new Runnable() {

					@Override
					public void run() {

						final BillingHelper iabHelper = BriravikApp
								.getInstance().getController();
						iabHelper.checkNotDisposed();
						iabHelper.checkSetupDone("launchPurchaseFlow");
						iabHelper
								.launchPurchaseFlow(
										PostDetailsActivity.this,
										paymentString, 9001, PostDetailsActivity.this,
										payIds, planIds);

					}
				});
			} else if (requestCode == 614 && resultCode == RESULT_OK) {
				// An edit was saved in PostCreateActivity, so the post is fetched again to show
				// it.
				fetchPost();
			}
		}
	}

	/**
	 * Handles toolbar actions. Sharing needs a loaded post and a public token. Bookmarking adds
	 * the post to, or removes it from, the local bookmarks list asynchronously; onResult then
	 * refreshes the icon, and an analytics event records the new state with the filter data.
	 */
	@Override
	public final void onActionClick(final ActionItem item) {
		switch (item) {
		case ACTION_SHARE:
			if (post != null) {
				BriravikApp.getInstance().getAnalyticsHolder();
				AnalyticsTracker.trackButtonPress("share");
				if (postToken != null) {
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(
							Intent.EXTRA_SUBJECT,
							getString(R.string.share_post_subject_,
									post.getTitle()));
					intent.putExtra(Intent.EXTRA_TEXT,
							post.getTitle() + "\n" + post.getPostUrl());
					startActivity(intent);
				}
			}
			break;
		case ACTION_BOOKMARK:
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackButtonPress("bookmark");
			if (post != null && postToken != null) {
				if (PostStore.INSTANCE.hasPost(post.getToken(),
						PostListKeys.BOOKMARKS)) {
					PostStore.INSTANCE.deletePostAsync(post.getToken(),
							PostListKeys.BOOKMARKS, this);
					AnalyticsManager.getInstance().track(new EventBuilder().setAction("action_click_bookmark")
							.put("bookmark_state", "removed")
							.put("post_token", postToken)
							.put("filter_data", filterParams));
				} else {
					PostStore.INSTANCE.insertPostsAsync(post, PostListKeys.BOOKMARKS,
							this);
					AnalyticsManager.getInstance().track(new EventBuilder().setAction("action_click_bookmark")
							.put("bookmark_state", "added")
							.put("post_token", postToken)
							.put("filter_data", filterParams));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses the request by token. A management token wins and asks for MANAGE_POST with an empty
	 * second argument and postCode; otherwise VIEW_POST is sent with the public token. Replies
	 * come back through onSuccess, onStringResponse or onFailure. Offline, posts opened from my
	 * posts or bookmarks are loaded from the local store and answered through onPostLoaded or
	 * onPostMissing; any other case shows the offline layer.
	 */
	final void fetchPost() {
		if (ApiClient.isNetworkAvailable(PostDetailsActivity.this)) {
			JsonRpcRequest request = null;
			if (managementToken != null) {
				request = new JsonRpcRequest(ApiMethod.MANAGE_POST, this,
						new Object[] { managementToken, "", postCode });
			} else if (postToken != null) {
				request = new JsonRpcRequest(ApiMethod.VIEW_POST, this,
						new Object[] { postToken });
			}
			ApiClient.getInstance().enqueue(request);
		} else {
			progressBar.setVisibility(View.GONE);
			if (postToken != null) {
				if (referrer != null && referrer.equals("my_posts")) {
					PostStore.INSTANCE.loadPostAsync(postToken,
							PostListKeys.MY_POSTS, this);
					return;
				} else if ((referrer != null) && referrer.equals("bookmark")) {
					PostStore.INSTANCE.loadPostAsync(postToken,
							PostListKeys.BOOKMARKS, this);
					return;
				}
			}
			networkUnavailableLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A stored copy is shown as a public view, so the toolbar gets share and bookmark and the
	 * management branch of populatePostViews is skipped. A null copy shows the offline layer.
	 */
	@Override
	public final void onPostLoaded(final FullPost storedPost) {
		if (storedPost != null) {
			this.post = storedPost;
			networkUnavailableLayout.setVisibility(View.GONE);
			showPostView(ApiMethod.VIEW_POST);
		} else {
			progressBar.setVisibility(View.GONE);
			networkUnavailableLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The store had no copy. The toast says not found when online and offline otherwise, then the
	 * screen closes.
	 */
	@Override
	public final void onPostMissing() {
		if (ApiClient.isNetworkAvailable(PostDetailsActivity.this)) {
			BriravikToast.showLong(this,
					R.string.post_send_post_not_found);
		} else {
			BriravikToast.showLong(this, R.string.network_unavailable);
		}
		finish();

	}

	/**
	 * Pending view, manage and pay requests are cancelled when the screen stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		ApiClient.getInstance().cancelAll(
				new ApiMethod[] { ApiMethod.VIEW_POST,
						ApiMethod.MANAGE_POST, ApiMethod.PAY_POST });
	}

	/**
	 * Dispatches each JSON reply by method. PAY_POST and the business card are handled on their
	 * own; any other reply with error 404 closes the screen as removed; the rest builds the post
	 * and shows it. A JSONException, such as one from a missing key, is only logged and leaves the
	 * screen as it was.
	 */
	@Override
	public final void onSuccess(final ApiMethod method, final Object response) {
		final JSONObject packedPost = (JSONObject) response;
		try {
			if (method == ApiMethod.PAY_POST) {
				// Each PAY_POST error code is tracked with the purchase SKU before branching.
				final int errorCode = packedPost.getInt("error");
				BriravikApp.getInstance().getAnalyticsHolder();
				AnalyticsTracker.trackPurchase("pay_post",
						"errorCode(" + errorCode + ")", this.purchase.sku,
						null);
				switch (errorCode) {
				// Success: the reply's message string goes to a countdown web view dialog, then
				// the store purchase is consumed on a new thread. ConsumePurchaseTask reports back
				// through onBillingResult, using the handler created here on the calling thread.
				case 0:
					try {
						String token = packedPost.getString("message");
						progressDialog.dismiss();
						CountDownWebViewDialog dialog = new CountDownWebViewDialog(
								this, token);
						dialog.show();
						try {
							BriravikApp.getInstance().getAnalyticsHolder();
							AnalyticsTracker.trackPurchase(
									"consume", "Start",
									purchase.sku, null);
							BillingHelper billingHelper = BriravikApp
									.getInstance().getController();
							Purchase p = purchase;
							billingHelper.checkNotDisposed();
							billingHelper
									.checkSetupDone("consume");
							final List<Purchase> purchases = new ArrayList<>();
							purchases.add(p);
							final Handler handler = new Handler();
							billingHelper
									.startAsyncOperation("consume");
							final Thread thread = new Thread(
									new ConsumePurchaseTask(
											billingHelper, purchases,
											this, handler));
							thread.start();

						} catch (final Exception e) {
							Log.e(getClass().getSimpleName(),
									"Where trying to call consumeAsync",
									e);
							BriravikApp.getInstance().getAnalyticsHolder();
							AnalyticsTracker
									.trackPurchase(
											"consume",
											"Failed: "
													+ e.getClass()
															.getSimpleName(),
											purchase.sku, false);
						}

					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				// Each known error code shows its own message and dismisses the progress dialog.
				case 404:
					try {
						BriravikToast.show(this, R.string.post_send_post_not_found);
						progressDialog.dismiss();
					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				case 405:
					try {
						BriravikToast.show(this,
								R.string.post_send_promotions_disabled);
						progressDialog.dismiss();
					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				case 407:
					try {
						BriravikToast.show(this,
								R.string.post_send_promotion_not_found);
						progressDialog.dismiss();
					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				case 406:
					try {
						BriravikToast.show(this,
								R.string.post_send_has_promotions);
						progressDialog.dismiss();
					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				case 408:
					try {
						BriravikToast.show(this,
								R.string.post_send_user_not_authenticated);
						progressDialog.dismiss();
					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				case 400:
					try {
						BriravikToast.show(this, R.string.post_email_not_verified);
						progressDialog.dismiss();
					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				case 403:
					try {
						BriravikToast.show(this,
								R.string.post_send_payment_wrong_sku);
						progressDialog.dismiss();
					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				// A duplicated order also starts purchase recovery after the message.
				case 402:
					try {
						BriravikToast.show(this,
								R.string.post_send_order_id_duplicated);
						progressDialog.dismiss();
						PurchaseRecoverer.newInstance().startRecovery();
					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				case 401:
					try {
						BriravikToast.show(this,
								R.string.post_send_invalid_payment_signature);
						progressDialog.dismiss();
					} catch (final Exception e) {
						BriravikToast.show(this,
								R.string.post_send_unexpected_error);
					}
					break;
				// Any other code changes nothing on screen.
				default:
					break;
				}
			} else if (method == ApiMethod.BUSINESS_VIEW_CARD) {
				BusinessPost businessPost = BusinessPost.fromJson(packedPost.getJSONObject("business_card"));
				TextView businessNameTextView = (TextView) findViewById(R.id.business_name);
				businessNameTextView.setVisibility(View.VISIBLE);
				businessNameTextView.setText(businessPost.title);
				businessNameTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PostDetailsActivity.this, BusinessPostActivity.class);
						intent.putExtra(BusinessPostActivity.EXTRA_POST_SLUG, post.businessCardSlug);
						intent.putExtra(BusinessPostActivity.EXTRA_POST_TOKEN, post.getToken());
						startActivity(intent);
					}
				});
			} else if (packedPost.has("error")
					&& packedPost.getInt("error") == 404) {
				BriravikToast.show(PostDetailsActivity.this, R.string.post_removed);
				if (!TextUtils.isEmpty(postToken)
						&& PostStore.INSTANCE.hasPost(postToken,
								PostListKeys.MY_POSTS)) {
					PostStore.INSTANCE
							.deletePostAsync(postToken, PostListKeys.MY_POSTS, null);
				}
				finish();
			} else {

				// Management reply: the public token, the post and the stored my-posts entry all
				// come from it. Stats, payment history and the report button are then set up for
				// the owner.
				if (method == ApiMethod.MANAGE_POST) {
					postToken = packedPost.getString("token");
					post = new FullPost(getApplicationContext(),
							managementToken, packedPost);
					final ManagedPost managedPost = new ManagedPost(
							packedPost);
					PostStore.INSTANCE.insertPostsAsync(managedPost,
							PostListKeys.MY_POSTS, null);

					// Total views are the sum of all daily counts, shown in Persian digits before
					// the chart. For example, values 3, 5 and 12 give 20.
					if (post.stats != null && !post.stats.isEmpty()) {
						final String stringTotalStats = getResources()
								.getString(R.string.total_stats);
						int total = 0;
						for (final Object stat : post.stats.values()
								.toArray()) {
							total += Integer.valueOf(stat.toString());
						}

						statsTotal.setText(stringTotalStats);
						statsTotal.append(" ");
						statsTotal.append(NumberFormatUtils
								.toPersianDigits(String.valueOf(total)));
						showStatsChart(post.stats);
					}

					// The charge history button appears only when the post has at least one plan.
					if (post.plans != null && post.plans.size() > 0) {
						chargeHistoryButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
										// The history screen receives the whole MANAGE_POST
										// response, not just the plans list.
										final Intent intent = new Intent(PostDetailsActivity.this, PaymentHistoryActivity.class);
										intent.putExtra("token", managementToken);
										intent.putExtra("post-json", packedPost.toString());
										startActivity(intent);
									}
								});
						chargeHistoryButton.setVisibility(View.VISIBLE);
					}

					// The report button is hidden in management mode.
					reportButton.setVisibility(View.GONE);
				} else if (method == ApiMethod.VIEW_POST) {
					// Public reply: the public token and PUBLISHED are passed with the JSON to
					// build the post.
					post = new FullPost(getApplicationContext(),
							FullPost.putTokenAndSource(packedPost,
									postToken,
									PostState.PUBLISHED));
				} else if (method == ApiMethod.VERIFY_POST_IS_MINE) {

					// Ownership check reply: the one-time token is cleared either way, and only
					// error 0 triggers a refetch. The method returns before any post is shown.
					AuthManager.getSession().oneTimeToken = null;

					if (packedPost.getInt("error") == 0) {
						fetchPost();
					} else {
						BriravikToast.show(this,
								R.string.error_occurred_try_again);
					}
					return;
				}

				// A public view whose post is not in the published state is treated as removed.
				if (method == ApiMethod.VIEW_POST
						&& post.getState() != PostState.PUBLISHED) {
					BriravikToast.show(PostDetailsActivity.this, R.string.post_removed);
					finish();
					return;
				}

				// Posts opened from my posts are stored again, so the local copy is replaced with
				// the fetched one.
				if (referrer != null && referrer.equals("my_posts")) {
					PostStore.INSTANCE.insertPostsAsync(post,
							PostListKeys.MY_POSTS, null);
				}

				showPostView(method);

				// A linked business card is fetched after the post is shown; its reply takes the
				// BUSINESS_VIEW_CARD branch above.
				if (!TextUtils.isEmpty(post.businessCardSlug)) {
					JsonRpcRequest businessCardRequest = new JsonRpcRequest(
							ApiMethod.BUSINESS_VIEW_CARD,
							PostDetailsActivity.this, new Object[]{post.businessCardSlug});
					addCallback(businessCardRequest.hashCode());
					ApiClient.getInstance().enqueue(businessCardRequest);
				}
			}
		} catch (final JSONException e) {
			Log.e(getClass().getName(), "onResponse :: type= " + method
					+ ", packedPost= " + packedPost, e);
		}

	}

	/**
	 * A plain string reply to a view, manage or pay request is shown in a CaptchaDialog. Once it
	 * is solved, the same method is resent with the captcha answer and key appended. Any other
	 * dialog result sends nothing.
	 */
	@Override
	public final void onStringResponse(final ApiMethod method,
			final String captcha) {

		if ((method == ApiMethod.VIEW_POST)
				|| (method == ApiMethod.MANAGE_POST)
				|| (method == ApiMethod.PAY_POST)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			final CaptchaDialog dialog = new CaptchaDialog(this, captcha);
			dialog.callback = new CaptchaDialog.CaptchaDialogCallback() {
				@Override
				public void onCapthaDialogFinished(
						final int commandId, final int errorCode,
						final Object data) {
					if (commandId == CaptchaDialog.COMMAND_SOLVE_CAPTCHA) {
						if (errorCode == CaptchaDialog.ERROR_OK) {
							final CaptchaResult result = (CaptchaResult) data;
							// The pay resend carries the management token, the purchase JSON and
							// its signature, followed by the captcha answer and key.
							if (method == ApiMethod.PAY_POST) {
								JsonRpcRequest request = new JsonRpcRequest(
										ApiMethod.PAY_POST,
										PostDetailsActivity.this,

										new Object[] {
												managementToken,
												purchase.originalJson,
												purchase.signature,
												result.captcha,
												result.captchaKey });
								addCallback(request.hashCode());
								ApiClient.getInstance().enqueue(request);
								progressDialog.setMessage(getString(R.string.canceling_payment));
							} else if (method == ApiMethod.MANAGE_POST) {
								JsonRpcRequest request = new JsonRpcRequest(
										ApiMethod.MANAGE_POST,
										PostDetailsActivity.this,
										new Object[] {
												managementToken, "",
												postCode,
												result.captcha,
												result.captchaKey });
								addCallback(request.hashCode());
								ApiClient.getInstance().enqueue(request);
							} else if (method == ApiMethod.VIEW_POST) {
								JsonRpcRequest request = new JsonRpcRequest(
										ApiMethod.VIEW_POST,
										PostDetailsActivity.this,
										new Object[] { postToken,
												result.captcha,
												result.captchaKey });
								addCallback(request.hashCode());
								ApiClient.getInstance().enqueue(request);
							}
						}
					}
				}
			};
			dialog.show();
		}
	}

	/**
	 * Reveals the content with a 300 ms fade, fills the views, sets the toolbar title and actions,
	 * records public views as recently viewed and tracks the screen. runOnUiThread runs
	 * populatePostViews at once when already on the UI thread and queues it otherwise.
	 */
	private void showPostView(final ApiMethod method) {
		progressBar.setVisibility(View.GONE);

		final View view = findViewById(R.id.post_scrollview_root);
		if (view != null) {
			final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(300);
			view.setAnimation(fadeIn);
			view.setVisibility(View.VISIBLE);
		}

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					populatePostViews(method);
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Public views get the category title plus share and bookmark, with a filled icon when the
		// post is already bookmarked. Management views get a fixed title and share only.
		if (method == ApiMethod.VIEW_POST) {
			if (post.category != null)
				toolbarHelper.setTitle(post.category.getName().toString());
			toolbarHelper.addActions(new ActionItem[] { ActionItem.ACTION_SHARE, ActionItem.ACTION_BOOKMARK });
			if (PostStore.INSTANCE.hasPost(post.getToken(),
					PostListKeys.BOOKMARKS)) {
				toolbarHelper.setActionIcon(ActionItem.ACTION_BOOKMARK,
						R.drawable.ic_action_action_bookmark);
			} else {
				toolbarHelper.setActionIcon(ActionItem.ACTION_BOOKMARK,
						R.drawable.ic_action_action_bookmark_outline);
			}
		} else {
			toolbarHelper
					.setTitleRes(R.string.manage_post);
			toolbarHelper.addActions(new ActionItem[] { ActionItem.ACTION_SHARE });
		}

		// Only public views are added to the recently viewed list, and the result is ignored.
		if (this.managementToken == null) {
			PostStore.INSTANCE.insertPostsAsync(this.post, PostListKeys.RECENTLY_VIEWED,
					new BoolCallback() {
						@Override
						public void onResult(boolean result) {

						}
					});
		}

		// The screen name carries the referrer; for example, ref my_posts is tracked as
		// "/post/?ref=my_posts".
		String screenName = "/post/";
		if (!TextUtils.isEmpty(referrer)) {
			screenName = "/post/?ref=" + referrer;
		}
		BriravikApp.getInstance().getAnalyticsHolder();
		AnalyticsTracker.trackScreenView(screenName);

	}

	/**
	 * Any network failure, for any request including the business card and the ownership check,
	 * closes the screen after a toast.
	 */
	@Override
	public final void onFailure(final ApiMethod method, final VolleyError cause) {
		Log.e(getClass().getSimpleName(), "onJSONRPCException() :: type= "
				+ method);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		BriravikToast.showLong(this, R.string.post_view_unexpected_error);
		finish();

	}

	/**
	 * Called when a bookmark insert or delete finishes. On success the icon is reset from what the
	 * store now holds, not from which action ran, and the update is posted to the calling thread's
	 * queue.
	 */
	@Override
	public final void onResult(final boolean result) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (result) {
					if (PostStore.INSTANCE.hasPost(post.getToken(),
							PostListKeys.BOOKMARKS)) {
						toolbarHelper.setActionIcon(ActionItem.ACTION_BOOKMARK,
								R.drawable.ic_action_action_bookmark);
					} else {
						toolbarHelper.setActionIcon(ActionItem.ACTION_BOOKMARK,
								R.drawable.ic_action_action_bookmark_outline);
					}
				}
			}
		});
	}

	/**
	 * Parses the post's phone hint as an Iranian number and compares it with the signed-in session
	 * phone. Returns false whenever nobody is signed in.
	 */
	final boolean isOwnedByCurrentUser() {
		final PhoneNumber phone = PhoneNumber.parse(post.getHint(),
				CountryCode.IRAN);
		return (AuthManager.isAuthenticated() && AuthManager.getSession().phone
				.equals(phone.number));
	}

	/**
	 * Fades the toolbar and its shadow in step with how far the post has scrolled. For example,
	 * content 3000 px tall in a 1000 px view leaves 2000 px to scroll; at scrollY 500 alpha is
	 * 0.25, so the toolbar alpha is 63 and the shadow alpha 0.25.
	 */
	@Override
	public final void onScroll(final PostScrollView scrollView,
			final int scrollY) {
		if (post != null) {
			post.getImageUrls();
			float alpha;
			final int scrollableHeight = scrollView.getChildAt(0).getHeight()
					- scrollView.getHeight();
			// Content that fits without scrolling keeps the toolbar transparent and avoids
			// dividing by zero.
			if (scrollableHeight == 0) {
				alpha = 0.0f;
			} else {
				alpha = (float) scrollY / (float) scrollableHeight;
			}
			toolbarHelper.setAlpha((int) (alpha * 255));
			ViewCompat.setAlpha(toolbarShadow, alpha);

			// Public portrait views move the gallery down by half the scroll (250 px in the
			// example above) for parallax, and set the indicator alpha to alpha * 25.
			if ((imageGallery != null)
					&& (!DeviceInfo.getInstance().isLandscape)
					&& (managementToken == null)) {
				final float parallaxValue = ((float) scrollY / 2);
				// NineOldAndroids supplies the translation through a proxy on platforms without
				// native view properties.
				if (com.nineoldandroids.view.animation.AnimatorProxy.NEEDS_PROXY) {
					com.nineoldandroids.view.animation.AnimatorProxy.wrap(imageGallery).setTranslationY(parallaxValue);
				} else {
					imageGallery.setTranslationY(parallaxValue);
				}

				imageGallery.setIndicatorAlpha(alpha * 25);
			}

		}
	}

	/**
	 * Makes the toolbar and its shadow fully opaque when the scroll reaches its end.
	 */
	@Override
	public final void onScrollEnd() {
		toolbarHelper.setAlpha(255);
		ViewCompat.setAlpha(toolbarShadow, 1);
	}

	/**
	 * Result of the store purchase launched under request code 9001. On failure the progress
	 * dialog is dismissed, and the message treats -1005 as the user cancelling and any other code
	 * as a payment problem. On success the purchase is kept, reported through submitPayment, and
	 * an upgrade event with its SKU is sent to Adjust.
	 */
	@Override
	public final void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
		if (result.isFailure()) {
			progressDialog.dismiss();
			if (result.responseCode == -1005) {
				BriravikToast.show(this, R.string.payment_user_cancel);
				BriravikApp.getInstance().getAnalyticsHolder();
				AnalyticsTracker.trackPurchase("finished",
						"User Canceled" + result.responseCode, "N/A",
						false);
			} else {
				BriravikToast.show(this, R.string.payment_problem);
				BriravikApp.getInstance().getAnalyticsHolder();
				AnalyticsTracker.trackPurchase("finished",
						"Failed: " + result.responseCode, "N/A",
						false);
			}

		} else {
			BriravikToast.showLong(this, R.string.payment_successful);
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackPurchase("finished", "Ok", purchase.sku,
					null);
			progressDialog.setMessage(getString(R.string.checking_payment));
			this.purchase = purchase;
			submitPayment();
			final AdjustEvent upgradeEvent = new AdjustEvent(BriravikApp
					.getInstance().getString(R.string.adjust_post_upgrade));
			upgradeEvent.addCallbackParameter("sku", purchase.sku);
			Adjust.trackEvent(upgradeEvent);
		}
	}

	/**
	 * Sends PAY_POST with the management token, the purchase JSON and its signature, and a JSON
	 * array of the chosen plan ids; for example, plans 1 and 3 give [1,3]. Offline, it shows the
	 * offline layer and a toast, tracks the attempt and leaves the progress dialog as it is.
	 */
	final void submitPayment() {
		if (ApiClient.isNetworkAvailable(PostDetailsActivity.this)) {
			JSONArray plans = new JSONArray();
			for (PricingPlan plan : postCosts) {
				plans.put(plan.planId);
			}
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackPurchase("pay_post", "Start",
					purchase.sku, null);
			JsonRpcRequest request = new JsonRpcRequest(ApiMethod.PAY_POST,
					PostDetailsActivity.this, new Object[] { managementToken,
							purchase.originalJson, purchase.signature, plans, });
			ApiClient.getInstance().enqueue(request);
		} else {
			networkUnavailableLayout.setVisibility(View.VISIBLE);
			BriravikToast.show(this, R.string.network_unavailable);
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackPurchase(
					"pay_post", "Device Offline",
					purchase.sku, false);
		}
	}

	/**
	 * Result of consuming the purchase after a PAY_POST success. Failure retitles the progress
	 * dialog and reports a cancel or an error. Success refetches the post so its new state shows.
	 */
	@Override
	public final void onBillingResult(final BillingResult result) {
		if (result.isFailure()) {
			progressDialog.setMessage(getString(R.string.canceling_payment));
			if (result.responseCode == -1005) {
				BriravikToast.show(this, R.string.payment_user_cancel);
				BriravikApp.getInstance().getAnalyticsHolder();
				AnalyticsTracker.trackPurchase("consume", "User canceled",
						"N/A", false);
			} else {
				BriravikToast.show(this, R.string.payment_problem);
				BriravikApp.getInstance().getAnalyticsHolder();
				AnalyticsTracker.trackPurchase("consume",
						"Error: " + result.responseCode, "N/A",
						false);
			}
		} else {
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackPurchase("consume", "Ok",
					"N/A", true);
			fetchPost();
		}

	}

	/**
	 * Centres on the post at zoom 15 and disables scroll and zoom gestures while keeping the map
	 * toolbar. It marks the post in red and, with fine location permission, also marks the
	 * device's last known location.
	 */
	@Override
	public void onMapReady(final GoogleMap googleMap) {
		this.map = googleMap;
		findViewById(R.id.mapUnavailabeLayer).setVisibility(View.GONE);
		final LatLng latLng = post.getLatLng();
		// The camera is moved only when Play services report available.
		if (isGooglePlayAvailable()) {

			final CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(latLng).zoom(15).build();
			map.moveCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setMapToolbarEnabled(true);
		map.getUiSettings().setScrollGesturesEnabled(false);
		map.getUiSettings().setZoomGesturesEnabled(false);
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(final LatLng clickedLatLng) {

			}
		});

		map.addMarker(new MarkerOptions().position(post.getLatLng())
				.title(getString(R.string.post_coarse_location))
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

		// Without the permission or a last known fix, only the post marker is drawn.
		if (PermissionUtils.hasPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)) {

			final Location androidLastKnownLocation = LocationUtils
					.getBestLastKnownLocation(this);
			if (androidLastKnownLocation != null) {

				final LatLng androidLastKnownLatLng = new LatLng(
						androidLastKnownLocation.getLatitude(),
						androidLastKnownLocation.getLongitude());

				final MarkerOptions markerOpt = new MarkerOptions()

				.position(androidLastKnownLatLng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.my_location));

				map.addMarker(markerOpt);

			}
		}

	}

	/**
	 * Asks the server whether the signed-in user owns this post, sending the post's management
	 * token. verifyPhone also calls this directly. The reply lands in the VERIFY_POST_IS_MINE
	 * branch of onSuccess, which refetches on success.
	 */
	@Override
	public final void onDismiss() {
		final JsonRpcRequest request = new JsonRpcRequest(
				ApiMethod.VERIFY_POST_IS_MINE, PostDetailsActivity.this,
				new Object[] { post.managementToken });
		addCallback(request.hashCode());
		ApiClient.getInstance().enqueue(request);

	}
	/**
	 * Tracks the close with the post token and filter data after the default back handling; any
	 * tracking error is swallowed.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try{
			AnalyticsManager.getInstance().track(new EventBuilder().setAction("action_close_post_detail")
					.put("post_token", postToken)
					.put("filter_data", filterParams));
		}catch (Exception e){
		}

	}
}
