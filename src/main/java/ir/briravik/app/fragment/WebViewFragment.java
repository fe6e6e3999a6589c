/*
 * Fragment that shows either a web page or a message dialog, depending on its arguments. A named
 * page (about, terms, prices, support) maps to a path under MetaUpdater's base web URL, any other
 * name is loaded as a URL itself, and a data uri with host dialog shows MessageDialog instead.
 * LinkHandlerClient, attached before loading, reads webView and progressBar directly. When there
 * is nothing to show, the fragment presses back on a later pass of the message loop.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.download.MetaUpdater;
import ir.briravik.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public final class WebViewFragment extends BaseFragment {

    /**
     * A fixed page key or, for any other value, the URL to load; null ends the screen.
     */
    private String pageName;
    private Uri dataUri;
    WebView webView;
    ProgressBar progressBar;

    /**
     * Set the name of New Page
     */
    public static WebViewFragment newPage(String pageName) {
        Bundle bundle = new Bundle();
        bundle.putString("page_name", pageName);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set the DataURI of New Fragment
     */
    public static WebViewFragment newFromUri(Uri data) {
        Bundle bundle = new Bundle();
        // The whole uri is kept as a string; onCreate parses it back and reads page_name from its
        // query.
        bundle.putString("intent_data", data.toString());
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the page name and data uri from the input arguments
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String dataString = getArguments().getString("intent_data");
            if (!TextUtils.isEmpty(dataString)) {
                dataUri = Uri.parse(dataString);
            }
            // A data uri takes precedence: its page_name query value is used instead of the
            // page_name argument, e.g. a uri ending ?page_name=terms opens the terms page.
            if (dataUri != null) {
                pageName = dataUri.getQueryParameter("page_name");
            } else {
                pageName = getArguments().getString("page_name");
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    /**
     * Finds the progress bar and the web view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        webView = (WebView) view.findViewById(R.id.content);
    }

    /**
     * initialize webview client and hyperlink settings
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog uri only shows its text query value in MessageDialog; no page is loaded and the
        // progress bar is hidden.
        if (dataUri != null && dataUri.getHost().equals("dialog")) {
            String text = dataUri.getQueryParameter("text");
            progressBar.setVisibility(View.GONE);
            MessageDialog dialog = new MessageDialog(this, getActivity(), text);
            dialog.show();
            return;
        }
        if (pageName == null) {
            pressBackLater();
            return;
        }
        String url = pageName;
        // JavaScript is enabled for every page this fragment loads, named or not.
        webView.getSettings().setJavaScriptEnabled(true);
        if (pageName.equals("about")) {
            url = MetaUpdater.getBaseWebUrl() + "__about/";
            setTitle(R.string.activity_about_label);
            BriravikApp.getInstance().getAnalyticsHolder();
            AnalyticsTracker.trackScreenView("/about/");
        } else if (pageName.equals("terms")) {
            url = MetaUpdater.getBaseWebUrl() + "__terms/";
            setTitle(R.string.terms_of_service);
            BriravikApp.getInstance().getAnalyticsHolder();
            AnalyticsTracker.trackScreenView("/terms-of-service/");
        } else if (pageName.equals("prices")) {
            url = MetaUpdater.getBaseWebUrl() + "prices/?plain=true";
            setTitle(R.string.activity_prices_label);
            BriravikApp.getInstance().getAnalyticsHolder();
            AnalyticsTracker.trackScreenView("/prices/");
        } else if (pageName.equals("support")) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            BriravikApp app = BriravikApp.getInstance();
            SharedPreferences pref = app.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
            // Defaults to 0 when no meta version is stored.
            int filterMetaVersion = pref.getInt("local_meta_version", 0);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            // Falls back to NotSet when no city is stored.
            String cityName = PlaceDataSource.getInstance().getStoredCity() != null ? PlaceDataSource.getInstance().getStoredCity().getName() : "NotSet";
            String operatorName = DeviceInfo.getOperatorName();
            // Builds a one-line description of the app version, meta version, device, Android SDK,
            // locale, screen size and density, operator and city.
            String userAgent = String.format(Locale.US, "Briravik v%s (meta: %s), on %s %s (%s-%s), with android %s, with locale %s, with display %sx%s (%s), on network %s, in city %s", deviceInfo.versionCode, filterMetaVersion, Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.PRODUCT, Build.VERSION.SDK_INT, Locale.getDefault().toString(), metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, operatorName, cityName);
            String encodedUserAgent = "";
            try {
                // Encoding turns the whole description, spaces and commas included, into one ua
                // query value; Java always supports UTF-8, and on failure the value would stay
                // empty.
                encodedUserAgent = URLEncoder.encode(userAgent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            url = MetaUpdater.getBaseWebUrl() + "ticket/?mode=webview&ua=" + encodedUserAgent;
            setTitle(R.string.support);
            BriravikApp.getInstance().getAnalyticsHolder();
            AnalyticsTracker.trackScreenView("/support/");
        } else {
            // Any other page name is taken as the URL itself, e.g. a full https address; an empty
            // one presses back instead.
            if (TextUtils.isEmpty(url)) {
                pressBackLater();
                return;
            }
            BriravikApp.getInstance().getAnalyticsHolder();
            // The screen view is tracked with the raw URL appended.
            AnalyticsTracker.trackScreenView("/webView/" + url);
        }
        // Set before loadUrl so the first load already goes through the link rules and updates the
        // progress bar.
        webView.setWebViewClient(new LinkHandlerClient(this));
        webView.loadUrl(url);
    }

    /** Presses back once this fragment's own transaction has run; pressing back within it throws. */
    private void pressBackLater() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
