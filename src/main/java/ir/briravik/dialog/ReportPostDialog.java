/*
 * Lets the user report a post. show() requests REPORT_POST_REASONS, and the reply fills a
 * single-choice list. Choosing a reason reveals a Send button, and the reason "N" also flips to a
 * description page that must not be left empty. Sending posts REPORT_POST with the token, the
 * reason and the description behind a non-cancelable progress dialog. onSuccess and
 * onStringResponse branch on the request type, and a string reply to REPORT_POST opens a captcha
 * whose confirmation resends the report.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.controller.adapter.ReportReasonAdapter;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.widget.BriravikToast;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportPostDialog extends BaseDialog implements AdapterView.OnItemClickListener, RequestCallback {

	private ViewFlipper viewFlipper;
	private ListView reasonsList;
	/**
	 * Free-text description, sent with every reason but required only for "N".
	 */
	TextView description;
	String postToken;
	/**
	 * Null until onItemClick runs, which is also where the Send button is wired.
	 */
	String selectedReason;
	ProgressDialog progressDialog;
	private View progressView;

	public ReportPostDialog(Activity context, String postToken) {
		super(context, R.string.activity_report_label);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_report_post, null);

		this.postToken = postToken;

		viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
		// The next page slides in from the left while the current one leaves to the right, both
		// over 400 ms.
		Animation inLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		inLeft.setDuration(400);
		Animation outLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		outLeft.setDuration(400);
		viewFlipper.setInAnimation(inLeft);
		viewFlipper.setOutAnimation(outLeft);

		reasonsList = (ListView) view.findViewById(R.id.options_list);
		description = (TextView) view.findViewById(R.id.description);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.sending_post_report));
		// Non-cancelable, so the user waits until the report request finishes or fails.
		progressDialog.setCancelable(false);

		// Inline spinner for loading the reasons, separate from the progress dialog used for
		// sending the report.
		this.progressView = view.findViewById(R.id.progressBar);

		addContent(view);
		setNegativeButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	public void show() {
		super.show();
		loadReasons();
		BriravikApp.getInstance().getAnalyticsHolder();
		AnalyticsTracker.trackScreenView("/report/");
	}

	private void loadReasons() {
		// When offline, the dialog closes with a toast instead of showing an empty list.
		if (ApiClient.isNetworkAvailable(activity)) {
			progressView.setVisibility(View.VISIBLE);
			JsonRpcRequest request = new JsonRpcRequest(ApiMethod.REPORT_POST_REASONS, this);
			ApiClient.getInstance().enqueue(request);
		} else {
			BriravikToast.show(activity, R.string.must_be_online_to_see_report_reasons);
			dialog.dismiss();
		}
	}

	@Override
	public void onSuccess(ApiMethod type, Object packedPost) {
		JSONObject response = (JSONObject) packedPost;

		if (type == ApiMethod.REPORT_POST_REASONS) {
			try {
				if (response.getInt("error") == 0) {
					progressView.setVisibility(View.GONE);
					// The adapter is built from the whole response object.
					ReportReasonAdapter adapter = new ReportReasonAdapter(activity, response);
					reasonsList.setAdapter(adapter);
					reasonsList.setOnItemClickListener(this);
					reasonsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				} else {
					// A server error while loading the reasons closes the dialog.
					BriravikToast.show(activity, R.string.network_error_try_again);
					dialog.dismiss();
				}
			} catch (JSONException e) {
				Log.e(getClass().getName(), "onResponse() :: type= " + type + ", packedPost= " + response, e);
			}
		} else if (type == ApiMethod.REPORT_POST) {
			try {
				// The progress dialog closes before the error check, so a failed report leaves the
				// dialog open for another try.
				progressDialog.dismiss();
				if (response.getInt("error") == 0) {
					dialog.dismiss();
					BriravikToast.show(activity, R.string.activity_report_submitted);
				} else {
					BriravikToast.show(activity, R.string.network_error_try_again);
				}
			} catch (JSONException e) {
				Log.e(getClass().getName(), "onResponse() :: type= " + type + ", packedPost= " + response, e);
			}
		}
	}

	@Override
	public void onFailure(ApiMethod type, VolleyError error) {
		// Only logs and closes the progress dialog; no toast is shown for either request.
		Log.e(getClass().getSimpleName(), "onErrorResponse() :: type= " + type, error);
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void onStringResponse(ApiMethod type, String packedLink) {
		// For REPORT_POST, a string reply means a captcha. Confirming it resends the report with
		// the current fields, and cancelling closes the report dialog.
		if (type == ApiMethod.REPORT_POST) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			CaptchaDialog captchaDialog = new CaptchaDialog(activity, packedLink);
			captchaDialog.callback = new DialogCallback() {

				@Override
				public void onConfirm() {
					if (ApiClient.isNetworkAvailable(activity)) {
						progressDialog.show();
						JsonRpcRequest request = new JsonRpcRequest(ApiMethod.REPORT_POST, ReportPostDialog.this, postToken, selectedReason, description.getText().toString());
						ApiClient.getInstance().enqueue(request);
					} else {
						BriravikToast.show(activity, R.string.network_unavailable);
						progressDialog.dismiss();
					}
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			};
			captchaDialog.show();
		} else {
			// Any other string reply, such as one to the reasons request, just reloads the
			// reasons.
			loadReasons();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedReason = parent.getItemAtPosition(position).toString();

		// "N" is the reason that needs a description, so the description page is brought in.
		if (selectedReason.equals("N")) {
			viewFlipper.showNext();
		}

		// Set again on every selection; the listener reads selectedReason when tapped, so the
		// latest choice is the one sent.
		setPositiveButton(R.string.actionbar_send, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any other reason is sent even with an empty description.
				if (selectedReason.equals("N") && description.getText().toString().equals("")) {
					BriravikToast.show(activity, R.string.activity_report_empty_description);
				} else {
					if (ApiClient.isNetworkAvailable(activity)) {
						progressDialog.show();
						JsonRpcRequest request = new JsonRpcRequest(ApiMethod.REPORT_POST, ReportPostDialog.this, postToken, selectedReason, description.getText().toString());
						ApiClient.getInstance().enqueue(request);
					} else {
						BriravikToast.show(activity, R.string.network_unavailable);
						progressDialog.dismiss();
					}
				}
			}
		});
	}
}
