/*
 * Answers the captcha dialog opened by RegisterFragment. Confirming resubmits the phone number,
 * and cancelling shows a failure toast through the application context, which does not depend on
 * the fragment being attached.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import ir.briravik.app.BriravikApp;
import ir.briravik.dialog.DialogCallback;
import ir.briravik.widget.BriravikToast;

final class RegisterCaptchaCallback implements DialogCallback {
	final RegisterFragment fragment;

	RegisterCaptchaCallback(RegisterFragment registerFragment) {
		this.fragment = registerFragment;
	}

	public final void onConfirm() {
		this.fragment.submitPhone();
	}

	public final void onCancel() {
		BriravikToast.show(BriravikApp.getInstance(), BriravikApp.getInstance().getString(R.string.login_captcha_fail));
	}
}
