/*
 * Loads the terms page from the meta base URL into a JavaScript-enabled web view and lets the user
 * accept or cancel it. When the page finishes loading, the progress bar is hidden. If the network
 * is available, the page is shown and Accept is enabled; otherwise a network-unavailable panel is
 * shown, and tapping it reloads the page. The flag that Accept writes is read back by
 * isTermsAccepted from the same preferences file. Both buttons close the screen through finish,
 * which adds the closing animation.
 */
package ir.briravik.app;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.briravik.download.MetaUpdater;
import ir.briravik.network.ApiClient;

/**
 * Shows the terms page in a web view. Accept stores "accept_terms" in "briravik.pref" and returns
 * RESULT_OK. Cancel returns RESULT_CANCELED and stores nothing.
 */
public class AcceptTermsActivity extends Activity {

    WebView webView;
    ProgressBar progressBar;
    Button acceptButton;
    private Button cancelButton;
    View networkUnavailableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accept_terms);
        ((TextView) findViewById(R.id.title)).setText(R.string.terms_of_service);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        acceptButton = (Button) findViewById(R.id.accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("briravik.pref", MODE_PRIVATE).edit();
                editor.putBoolean("accept_terms", true);
                // commit writes synchronously, so the flag is already stored when the caller
                // receives RESULT_OK and may call isTermsAccepted.
                editor.commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        networkUnavailableLayout = findViewById(R.id.network_unavailable_layout);
        // webView is assigned a few lines below. This listener only reads it when tapped, which is
        // after onCreate has finished. After the reload, onPageFinished decides again which view
        // to show.
        networkUnavailableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkUnavailableLayout.setAnimation(AnimationUtils.loadAnimation(AcceptTermsActivity.this, android.R.anim.fade_out));
                networkUnavailableLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        webView = (WebView) findViewById(R.id.content);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true blocks every navigation inside the view, so links on the terms
                // page never load.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The network is checked after loading because a failed load still reaches
                // onPageFinished. With no network, the error page is hidden behind the panel and
                // Accept is left untouched.
                if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                    webView.setVisibility(View.VISIBLE);
                    acceptButton.setEnabled(true);
                } else {
                    networkUnavailableLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(MetaUpdater.getBaseWebUrl() + "__terms/");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same closing transition that finish applies.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Returns false until Accept has been pressed, because false is the default for a missing key.
     */
    public static boolean isTermsAccepted(Context context) {
        return context.getSharedPreferences("briravik.pref", MODE_PRIVATE).getBoolean("accept_terms", false);
    }
}
