/*
 * Collects a phone number, sends it with AUTHENTICATE_USER and moves on to VerifyUserFragment.
 * submitPhone parses the input, shows a progress dialog and enqueues the request with this
 * fragment as the callback. onSuccess saves the number and opens verification, and onFailure
 * reports an error. onStringResponse treats the text as a captcha whose confirmation calls
 * submitPhone again, and onStop cancels the pending request by the id kept in requestId.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.android.volley.VolleyError;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.chat.phone.CountryCode;
import ir.briravik.chat.phone.PhoneNumber;
import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AutoCompleteHistory;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.widget.BriravikToast;

public final class RegisterFragment extends BaseDialogFragment implements View.OnClickListener, RequestCallback {

	/**
	 * Bundle key for the pre-filled phone; "ref" carries the referrer.
	 */
	private static String phoneKey = "phone";
	private ProgressDialog progressDialog;
	private String phone;
	private Object requestId;
	private String referrer;

	public static RegisterFragment newInstance(String phone, String referrer) {
		RegisterFragment fragment = new RegisterFragment();
		Bundle args = new Bundle();
		args.putString(phoneKey, phone);
		args.putString("ref", referrer);
		fragment.setArguments(args);
		return fragment;
	}

	public RegisterFragment() {
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The referrer comes from the arguments set by newInstance and is appended to the tracked
		// screen path.
		referrer = getArguments().getString("ref");
		BriravikApp.getInstance().getAnalyticsHolder();
		AnalyticsTracker.trackScreenView("/login/register/?ref=" + referrer);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_user, container, false);
		return view;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.button).setOnClickListener(this);
		String phone = getArguments().getString(phoneKey);
		AutoCompleteTextView editText = (AutoCompleteTextView) view.findViewById(R.id.editText);
		// A given phone is shown greyed out and locked so it cannot be edited; otherwise the field
		// offers earlier entries stored under "phone".
		if (!TextUtils.isEmpty(phone)) {
			editText.setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_secondary));
			editText.setText(phone);
			editText.setEnabled(false);
		} else {
			AutoCompleteHistory.bindAutoComplete("phone", getContext(), editText);
		}
	}

	@Override public void onClick(View v) {
		submitPhone();
	}

	public void submitPhone() {
		// The progress dialog is built before parsing but is shown only once the number parses.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.please_wait));
		// The input is trimmed and parsed with Iran as the default country; null means it could
		// not be parsed, so a toast is shown instead of a request.
		PhoneNumber phoneNumber = PhoneNumber
				.parse(((EditText) getView().findViewById(R.id.editText)).getText().toString().trim(), CountryCode.IRAN);
		if (phoneNumber == null) {
			BriravikToast.show(getActivity(), R.string.field_error_phone);
			return;
		}
		progressDialog.show();
		// The parsed number, not the raw text, is what gets sent, saved and passed to
		// VerifyUserFragment.
		phone = phoneNumber.number;
		JsonRpcRequest request = new JsonRpcRequest(ApiMethod.AUTHENTICATE_USER, this, new Object[]{phone});
		// The request's hash code is kept so that onStop can cancel the request through cancelAll.
		requestId = request.hashCode();
		ApiClient.getInstance().enqueue(request);
	}

	@Override public void onSuccess(ApiMethod method, Object response) {
		try {
			progressDialog.dismiss();
			SharedPreferences prefs = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Saves the phone and the current time in milliseconds to shared preferences; commit
			// writes them synchronously before the next screen opens.
			editor.putString("purgph", phone);
			editor.putLong("puglrt", System.currentTimeMillis());
			editor.commit();

			VerifyUserFragment fragment;
			// When shown as a dialog, verification is added as a new dialog and this one is
			// dismissed, and the phone request starts only if the user is not yet authenticated.
			// When embedded, verification replaces R.id.main and the phone request always starts.
			if (dialogCreated) {
				if (!AuthManager.isAuthenticated())
					AuthManager.startPhoneRequest(phone);
				fragment = VerifyUserFragment.newInstance(phone, referrer);
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.add(fragment, null);
				ft.commitAllowingStateLoss();
				dismissAllowingStateLoss();

			} else {
				AuthManager.startPhoneRequest(phone);
				fragment = VerifyUserFragment.newInstance(phone, referrer);
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.main, fragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.commit();
			}
		} catch (Throwable e) {
			// Any failure in this flow ends in a retry toast, but only while an activity is still
			// attached.
			if (getActivity() != null)
				BriravikToast.show(getActivity(), R.string.error_occurred_try_again);

		}
	}

	@Override public void onFailure(ApiMethod method, VolleyError error) {
		progressDialog.dismiss();
		BriravikToast.show(getActivity(), R.string.error_occurred_try_again);
	}

	@Override public void onStringResponse(ApiMethod method, String response) {
		// A string reply is taken as captcha data; nothing happens once the view or the activity
		// is gone.
		if (getView() == null || getActivity() == null) return;

		if (getView() != null) {
			progressDialog.dismiss();
		}
		CaptchaDialog captchaDialog = new CaptchaDialog(getActivity(), response);
		captchaDialog.callback = new RegisterCaptchaCallback(this);
		captchaDialog.show();
	}


	@Override public void onStop() {
		super.onStop();
		ApiClient.getInstance().cancelAll(requestId);
	}
}
