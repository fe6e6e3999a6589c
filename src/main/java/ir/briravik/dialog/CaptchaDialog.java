/*
 * Shows a captcha page in a dialog. A WebView with JavaScript enabled loads the guard URL that
 * MetaUpdater derives from the given captcha URL. A JavaScript bridge object named
 * "CaptchaJavaScriptInterface" is exposed to the page, alongside a custom WebViewClient and a
 * touch listener for focus. A cancel button is added as well. The nested callback turns the
 * generic confirm and cancel into one onCapthaDialogFinished report that carries a command id and
 * an error code.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ir.briravik.app.CaptchaResult;
import ir.briravik.download.MetaUpdater;

public final class CaptchaDialog extends BaseDialog {

    /**
     * The only command id either callback method reports.
     */
    public static final int COMMAND_SOLVE_CAPTCHA = 1;
    public static final int ERROR_OK = 0;
    public static final int ERROR_CANCELLED = 1;

    /**
     * A callback that also receives the solved captcha (a CaptchaResult) for requests that resend
     * it; onConfirm and onCancel report to onCapthaDialogFinished.
     */
    public abstract static class CaptchaDialogCallback implements DialogCallback {
        /**
         * Sent with onConfirm; onCancel always sends null.
         */
        CaptchaResult result;

        public abstract void onCapthaDialogFinished(int commandId, int errorCode, Object data);

        @Override
        public final void onConfirm() {
            // Reports command 1 with error 0 and the stored result.
            onCapthaDialogFinished(COMMAND_SOLVE_CAPTCHA, ERROR_OK, result);
        }

        @Override
        public final void onCancel() {
            // Reports command 1 with error 1 and no data.
            onCapthaDialogFinished(COMMAND_SOLVE_CAPTCHA, ERROR_CANCELLED, null);
        }
    }

    /**
     * Bound to the looper of the thread that builds the dialog, so runnables posted to it run
     * there.
     */
    Handler handler = new Handler();
    ProgressBar progressBar;
    WebView webView;
    /**
     * Kept as given; the WebView loads the derived guard URL instead.
     */
    String captchaUrl;

    @SuppressLint({"SetJavaScriptEnabled"})
    public CaptchaDialog(Activity activity, String captchaUrl) {
        super(activity);
        this.captchaUrl = captchaUrl;
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_captcha, null);
        this.progressBar = (ProgressBar) content.findViewById(R.id.progress_bar);
        this.webView = (WebView) content.findViewById(R.id.content);
        // Required for the page to call the bridge object added below.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new CaptchaWebViewClient(this, activity));
        this.webView.requestFocus(130);
        this.webView.setOnTouchListener(new CaptchaTouchFocusListener(this));
        // Page scripts reach the bridge under this exact name, so renaming it breaks the page's
        // calls.
        this.webView.addJavascriptInterface(new CaptchaJavaScriptInterface(this), "CaptchaJavaScriptInterface");
        this.webView.loadUrl(MetaUpdater.getGuardUrl(captchaUrl));
        // The inflated layout holds both the progress bar and the WebView.
        addContent(content);
        setNegativeButton(R.string.cancel, new CaptchaCancelClickListener(this));
    }
}
