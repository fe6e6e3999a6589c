/*
 * Keeps link navigation inside the captcha dialog's WebView. When each page finishes, it hides the
 * loading spinner and closes the dialog if the network is unavailable.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.briravik.network.ApiClient;
import ir.briravik.widget.BriravikToast;

final class CaptchaWebViewClient extends WebViewClient {

    final CaptchaDialog captchaDialog;
    final Activity activity;

    CaptchaWebViewClient(CaptchaDialog captchaDialog, Activity activity) {
        this.captchaDialog = captchaDialog;
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView that this method handled the URL, which it does by
        // loading it in the same view.
        view.loadUrl(url);
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The spinner is hidden after every finished page, redirects included.
        this.captchaDialog.progressBar.setVisibility(View.GONE);
        // Without a connection the captcha cannot be solved, so the dialog is closed.
        if (!ApiClient.isNetworkAvailable(this.activity)) {
            // The view is hidden and the dialog dismissed only when offline; with a connection the
            // dialog stays open.
            this.captchaDialog.webView.setVisibility(View.GONE);
            BriravikToast.show(this.activity, R.string.network_unavailable);
            this.captchaDialog.dialog.dismiss();
        }
    }
}
