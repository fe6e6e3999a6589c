/*
 * Builds a dialog around a web view that loads the payment page for a token. When show is called,
 * a Handler runnable starts; it updates the countdown text once a second and dismisses the dialog
 * when it runs out.
 */
package ir.briravik.app;

import af.briravik.R;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ir.briravik.dialog.BaseDialog;
import ir.briravik.download.MetaUpdater;
import ir.briravik.util.NumberFormatUtils;

/**
 * Shown after a payment is registered: loads the payment page for the token the server returned
 * (base_web_url + "payment/?token=") and closes itself when its countdown reaches zero, or on OK.
 */
public final class CountDownWebViewDialog extends BaseDialog {

    private static final int SECONDS = 10;

    /**
     * Posts the tick runnable on the thread that built the dialog.
     */
    private final Handler handler = new Handler();
    private final TextView countdownView;
    private int remaining = SECONDS;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each run shows the current number and schedules the next run one second later. From
            // 10, the texts 10 through 1 appear, and the eleventh run, about ten seconds in, finds
            // 0 and dismisses.
            if (remaining <= 0) {
                dialog.dismiss();
                return;
            }
            countdownView.setText(activity.getString(R.string.dialog_closes_in_,
                    NumberFormatUtils.toPersianDigits(String.valueOf(remaining))));
            remaining--;
            handler.postDelayed(this, 1000);
        }
    };

    public CountDownWebViewDialog(Activity activity, String token) {
        super(activity, R.string.payment_successful);
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_countdown_webview, null);
        countdownView = (TextView) content.findViewById(R.id.countdown);
        final View progressBar = content.findViewById(R.id.progress_bar);
        WebView webView = (WebView) content.findViewById(R.id.content);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner once the page has finished loading.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(MetaUpdater.getBaseWebUrl() + "payment/?token=" + token);
        addContent(content);
        setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The countdown starts only when the dialog is shown, not when it is built.
        handler.post(tick);
    }
}
