/*
 * WebViewClient for WebViewFragment that decides for each URL whether the web view loads it or a
 * view intent opens it, and mirrors page loading on the fragment's progress bar. After each page
 * finishes it checks connectivity and, when offline, hides the web view and shows a toast.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.briravik.app.BriravikApp;
import ir.briravik.network.ApiClient;
import ir.briravik.widget.BriravikToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens non-web links outside the web view and shows the page loading state of WebViewFragment
 */
final class LinkHandlerClient extends WebViewClient {
    final WebViewFragment fragment;

    LinkHandlerClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens intent:// and non-http links with a view intent.
     * @return false to continue loading the url in the web view, true if it was handled here.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.startsWith("intent://")) {
            String newUrl = Uri.decode(url);
            String schemeTag = "intent://";
            String hostPath = "";
            Pattern pattern = Pattern.compile(schemeTag + "(.*?)#");
            Matcher matcher = pattern.matcher(newUrl);
            if (matcher.find()) {
                hostPath = matcher.group(1);
            } else {
                return false;
            }
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + hostPath));
                fragment.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        } else if (url.toLowerCase().startsWith("http")) {
            // The prefix test is case-insensitive, so HTTP and https URLs also stay in the web
            // view.
            return false;
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                fragment.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        // Reached when starting an activity fails; the URL is still reported as handled, so the
        // web view does not load it.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.progressBar.setVisibility(View.GONE);
        // The connectivity check runs after each finished page and hides the web view whenever no
        // network is available at that moment.
        if (!ApiClient.isNetworkAvailable(BriravikApp.getInstance())) {
            fragment.webView.setVisibility(View.GONE);
            BriravikToast.show(BriravikApp.getInstance(), R.string.network_unavailable);
        }
    }
}
