/*
 * Captcha dialog callback for VerifyUserFragment: confirming submits the entered code again
 * through the fragment's verifyCode, and cancelling shows the captcha-failure toast using the
 * application context.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import ir.briravik.app.BriravikApp;
import ir.briravik.dialog.DialogCallback;
import ir.briravik.widget.BriravikToast;

final class CaptchaCallback implements DialogCallback {
    final VerifyUserFragment fragment;

    CaptchaCallback(VerifyUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.verifyCode();
    }

    @Override
    public void onCancel() {
        BriravikToast.show(BriravikApp.getInstance(), BriravikApp.getInstance().getString(R.string.login_captcha_fail));
    }
}
