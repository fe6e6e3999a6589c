/*
 * Shows a post's contact options. show() re-checks the SIM, then either feeds the post's stored
 * JSON straight into onSuccess or sends a GET_CONTACT request whose reply also lands there.
 * onSuccess reveals an email, chat, phone and SMS row for each value present, tags the rows with
 * the address or number, and sets goodTime. onClick dispatches on the row id to a mail chooser, a
 * chat login deep link, or dialPhone and sendSms, going through a confirmation dialog when
 * goodTime is false. A string reply means a captcha is required, and confirming it repeats
 * loadContact.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import ir.briravik.AppConfig;
import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.analytics.EventBuilder;
import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.chat.ChatConstants;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.post.FullPost;
import ir.briravik.util.DeviceInfo;
import ir.briravik.util.FontUtils;
import ir.briravik.widget.BriravikToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog for presenting various contact methods for a post poster.
 * An instance of this class contacts the server to check for
 * time limits for SMS & call. 
 * After the server responds, it displays all the contact methods
 * that the server suggested.
 */
public final class ContactDialog extends BaseDialog implements View.OnClickListener, RequestCallback {
	/**
	 * Cached in show(); when it is false, each phone or SMS tap checks again, so a SIM that
	 * becomes ready later is still accepted.
	 */
	private boolean simReady = true;

	/**
	 * Server's "is_good_time" flag, true when the key is missing. When false, the phone and SMS
	 * rows are greyed out, and a call or SMS needs confirmation in BadTimeCallDialog or BadTimeSmsDialog. It is also
	 * logged as received_night_warning.
	 */
	private boolean goodTime = true;
	private TextView emailText;
	private TextView chatText;
	private TextView phoneText;
	private TextView smsText;
	private View progressBar;
	private View contentContainer;
	private FullPost post;
	/**
	 * When true, show() makes no request and treats the post's own JSON as the contact response.
	 */
	private boolean autoRequest;
	/**
	 * Only used to build the screen-view path; for example, ref "list" gives /contact/?ref=list.
	 */
	private String reference;

	public ContactDialog(Activity context, FullPost packedPost, String ref, boolean contactJson) {
		// An int title chains through to BaseDialog(Activity, String), so this dialog is
		// cancelable.
		super(context, R.string.actionbar_contact);
		this.post = packedPost;
		this.reference = ref;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact, null);
		emailText = (TextView) view.findViewById(R.id.email);
		chatText = (TextView) view.findViewById(R.id.chat);
		phoneText = (TextView) view.findViewById(R.id.phone);
		smsText = (TextView) view.findViewById(R.id.sms);
		progressBar = view.findViewById(R.id.progressBar);
		contentContainer = view.findViewById(R.id.mainContainer);

		addContent(view);
		FontUtils.setPersianText(view.findViewById(R.id.emailIcon), context.getString(R.string.ico_email));
		FontUtils.setPersianText(view.findViewById(R.id.phoneIcon), context.getString(R.string.ico_call));
		FontUtils.setPersianText(view.findViewById(R.id.smsIcon), context.getString(R.string.ico_sms));
		FontUtils.setPersianText(view.findViewById(R.id.chatIcon), context.getString(R.string.ico_chat));

		setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		this.autoRequest = contactJson;
	}

	public ContactDialog(Activity context, FullPost packedPost, String ref) {
		this(context, packedPost, ref, false);
	}

	/**
	 * Reads the SIM state through the application's TelephonyManager; only SIM_STATE_READY counts,
	 * so absent, locked or unknown SIMs all give false.
	 */
	private static boolean isSimReady() {
		TelephonyManager tm = (TelephonyManager) BriravikApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return (tm.getSimState() == TelephonyManager.SIM_STATE_READY);
	}

	@Override
	public void show() {
		super.show();

		// Refreshed on each show, before any contact row can be tapped.
		simReady = isSimReady();
		
		// use the post's existing contact info or fetch it from the server
		if (autoRequest) {
			// The post JSON must look like a GET_CONTACT reply, with "error" 0, or no rows are
			// revealed.
			onSuccess(ApiMethod.GET_CONTACT, post.getJson());
		} else {
			loadContact();
		}			
		BriravikApp.getInstance().getAnalyticsHolder();
		AnalyticsTracker.trackScreenView("/contact/?ref=" + reference);
	}
	
	/**
	 * Hides the content behind the spinner until onSuccess or onFailure runs. Offline, it closes the dialog
	 * with a toast. It runs again after a captcha is confirmed.
	 */
	void loadContact() {
		if (ApiClient.isNetworkAvailable(activity)) {
			contentContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			JsonRpcRequest request = new JsonRpcRequest(ApiMethod.GET_CONTACT, this, post.getToken());
			ApiClient.getInstance().enqueue(request);
		} else {
			BriravikToast.show(activity, R.string.must_be_online_to_see_contact);
			dialog.dismiss();
		}
	}

	@Override
	public void onSuccess(ApiMethod type, Object packedPost) {
		JSONObject response = (JSONObject) packedPost;
		try {
			// The spinner is hidden first, so the content area is visible again even when the
			// reply carries an error.
			progressBar.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
			// A missing "error" key throws JSONException, which ends processing with no toast.
			if (response.getInt("error") == 0) {				
				this.post.updateContactInfo(response);			
				this.goodTime = response.optBoolean("is_good_time", true);				
				// The disabled colour is applied only to the phone and SMS text; the email and
				// chat rows keep their own.
				int textColor = this.activity.getResources().getColor(goodTime ? R.color.text_primary : R.color.text_primary_disabled);
				
				// Each row is the text view's parent, and its tag carries the address or number
				// that onClick reads back.
				if (response.has("email") && !TextUtils.isEmpty(response.getString("email"))) {
					emailText.setText(activity.getString(R.string.field_display_email, response.getString("email")));
					((View) emailText.getParent()).setOnClickListener(this);
					((View) emailText.getParent()).setTag(response.getString("email"));
					((View) emailText.getParent()).setVisibility(View.VISIBLE);
				}

				// A missing chat_enabled key counts as false, so the chat row then gets no
				// listener.
				if (response.optBoolean("chat_enabled", false)) {
					((View) chatText.getParent()).setOnClickListener(this);
					((View) chatText.getParent()).setVisibility(View.VISIBLE);
				}

				// Call and SMS share the one phone value and are shown or hidden together.
				if (response.has("phone") && !TextUtils.isEmpty(response.getString("phone"))) {
					phoneText.setText(activity.getString(R.string.field_display_phone, response.getString("phone")));


					phoneText.setTextColor(textColor);
					((View) phoneText.getParent()).setOnClickListener(this);
					((View) phoneText.getParent()).setTag(response.getString("phone"));
					((View) phoneText.getParent()).setVisibility(View.VISIBLE);

					smsText.setText(activity.getString(R.string.field_display_sms, response.getString("phone")));
					smsText.setTextColor(textColor);
					((View) smsText.getParent()).setOnClickListener(this);
					((View) smsText.getParent()).setTag(response.getString("phone"));
					((View) smsText.getParent()).setVisibility(View.VISIBLE);
				} else {
					((View) phoneText.getParent()).setVisibility(View.GONE);
					((View) smsText.getParent()).setVisibility(View.GONE);
				}				
				// Logged on every reply with error 0, including the autoRequest path that made no
				// request.
				AnalyticsManager.getInstance().track(new EventBuilder()
					.put("current_page", "/post/" + this.post.getToken())
					.put("post_token", this.post.getToken())
					.setAction("action_click_contact"));
			} else {
				// A nonzero error keeps the dialog open with the rows as they already were.
				BriravikToast.show(activity, R.string.network_error_try_again);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onFailure(ApiMethod type, VolleyError result) {
		// Unlike the offline case in loadContact, a failed request keeps the dialog open.
		progressBar.setVisibility(View.GONE);
		contentContainer.setVisibility(View.VISIBLE);
		BriravikToast.show(activity, R.string.network_error_try_again);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the row container ids, which must be the parents of the text views wired
		// in onSuccess.
		switch (v.getId()) {
			case R.id.emailContainer: {
				// The mailto address comes from the row tag; the subject is built from about_post_
				// and the post title, and the body is empty.
				Intent sendMail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", v.getTag().toString(), null));
				sendMail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.about_post_, post.getTitle()));
				sendMail.putExtra(Intent.EXTRA_TEXT, "");
				try {
					// The success event is logged before the chooser starts, so if startActivity
					// throws, a failure event with mail_account_not_found follows it.
					this.logContactAttempt("mail", true, null);
					activity.startActivity(Intent.createChooser(sendMail, activity.getString(R.string.send_email_to_poster)));
				} catch (Exception e) {
					this.logContactAttempt("mail", false, "mail_account_not_found");
					BriravikToast.showLong(activity, R.string.no_mail_client);
				}
				BriravikApp.getInstance().getAnalyticsHolder();
				AnalyticsTracker.trackButtonPress("mail");
				break;
			}
			case R.id.chatContainer: {
				// Chat needs both the app flag and API 16 (Jelly Bean) or later; otherwise a toast
				// says that chat is off.
				if (AppConfig.chatEnabled && DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
					Intent intent = DeepLinkIntents.loginIntent(9006, "chat");
					Bundle bundle = new Bundle();
					bundle.putBoolean(ChatConstants.EXTRA_SHOW_CONVERSATION_ACTIVITY, false);
					// The post token doubles as the conversation id passed to the chat screen.
					bundle.putString(ChatConstants.EXTRA_CONVERSATION_ID, post.getToken());
					bundle.putString("briravik.intent.EXTRA_POST_TITLE", post.getTitle());
					bundle.putString("briravik.intent.EXTRA_POST_IMAGE_URL", post.getThumbnailUrl());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else {
					BriravikToast.showLong(activity, R.string.chat_disabled);
				}
				break;
			}
			case R.id.phoneContainer: {
				// The SIM is queried again only when the cached value is false; a SIM that is
				// still not ready logs not_supported and returns before the bad-time check.
				if (!simReady && !isSimReady()) {
					this.logContactAttempt("call", false, "not_supported");
					BriravikToast.showLong(activity, R.string.device_can_not_call);
					return;
				}
				// Outside a good time, BadTimeCallDialog receives this dialog and the tapped row,
				// which still carries the number in its tag.
				if (this.goodTime) {
					dialPhone(v);
				} else {
					new BadTimeCallDialog(this, activity, v).show();
				}
				break;
			}
			case R.id.smsContainer: {
				// Same SIM gate and bad-time routing as the phone row, applied to SMS.
				if (!simReady && !isSimReady()) {
					this.logContactAttempt("sms", false, "not_supported");
					BriravikToast.showLong(activity, R.string.device_can_not_send_sms);
					return;
				}
				if (this.goodTime) {
					sendSms(v);
				} else {
					new BadTimeSmsDialog(this, activity, v).show();
				}
				break;
			}
		}
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call, and
	 * tracking runs only after startActivity returns. Package-private, so other classes in this
	 * package can call it.
	 */
	void dialPhone(View v) {
		try {
			Intent dialOpen = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:".concat(v.getTag().toString())));
			activity.startActivity(dialOpen);
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackButtonPress("call");
			this.logContactAttempt("call", true, null);
		} catch (Exception e) {
			BriravikToast.showLong(activity, R.string.device_can_not_call);
			this.logContactAttempt("call", false, "not_supported");
		}
	}
	
	/**
	 * ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the tagged number, with
	 * the same logging order as dialPhone.
	 */
	void sendSms(View v) {
		try {
			Intent smsOpen = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:".concat(v.getTag().toString())));
			activity.startActivity(smsOpen);
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackButtonPress("sms");
			this.logContactAttempt("sms", true, null);
		} catch (Exception e) {
			BriravikToast.showLong(activity, R.string.device_can_not_send_sms);
			this.logContactAttempt("sms", false, "not_supported");
		}
	}
	
	/**
	 * For example, logContactAttempt("call", false, "not_supported") sends contact_method call,
	 * contact_successful false and that failure reason; a null or empty reason leaves the key out.
	 * received_night_warning is the inverse of goodTime.
	 */
	void logContactAttempt(String contactMethod, boolean successful, String failReason) {
		EventBuilder event = new EventBuilder()
			.put("contact_method", contactMethod)
			.put("post_token", this.post.getToken())
			.put("contact_successful", successful)
			.put("received_night_warning", !this.goodTime)
			.setAction("action_select_contact_method");
		if (!TextUtils.isEmpty(failReason))
			event.put("contact_failure_reason", failReason);
		AnalyticsManager.getInstance().track(event);
	}

	@Override
	public void onStringResponse(ApiMethod type, String packedLink) {
		// Any string reply is taken as a captcha link; confirming it reruns loadContact, and
		// cancelling also closes this dialog.
		CaptchaDialog captchaDialog = new CaptchaDialog(activity, packedLink);
		captchaDialog.callback = new DialogCallback() {

			@Override
			public void onConfirm() {
				loadContact();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		};

		// A finishing activity can't host a new dialog window, so the toast falls back to the
		// application context.
		if (activity != null && !activity.isFinishing()) {
			captchaDialog.show();
		} else {
			BriravikToast.show(BriravikApp.getInstance(), R.string.faild_to_display_captcha);
			BriravikApp.getInstance().getAnalyticsHolder();
			AnalyticsTracker.trackEvent("event", "action", "label");
		}
	}
}
