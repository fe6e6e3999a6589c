package ir.briravik.dialog;

import android.webkit.JavascriptInterface;

import ir.briravik.app.CaptchaResult;

/**
 * Bridge the guard page calls, as window.CaptchaJavaScriptInterface.onCaptchaSolved(answer), once
 * the captcha is solved. It runs on a WebView thread, so the confirmation is posted to the
 * dialog's handler.
 */
final class CaptchaJavaScriptInterface {

    final CaptchaDialog captchaDialog;

    CaptchaJavaScriptInterface(CaptchaDialog captchaDialog) {
        this.captchaDialog = captchaDialog;
    }

    @JavascriptInterface
    public final void onCaptchaSolved(String answer) {
        if (captchaDialog.callback instanceof CaptchaDialog.CaptchaDialogCallback) {
            ((CaptchaDialog.CaptchaDialogCallback) captchaDialog.callback).result = new CaptchaResult(answer, captchaDialog.captchaUrl);
        }
        captchaDialog.handler.post(new CaptchaConfirmTask(this));
    }
}
