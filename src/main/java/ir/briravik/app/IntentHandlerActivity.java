/*
 * Routes an incoming VIEW link to a native screen and then finishes; the only UI of its own is a
 * toolbar. On briravik.af hosts, the first path segment ("browse", "v", "b", "manage") selects a
 * category, post, business or management intent, and any other path opens the in-app web view. A
 * "business_section" host opens the user's business page from a cached token. Without a cached
 * token, it asks the server for the user's cards, and the RequestCallback methods finish the
 * activity when the answer arrives. Routing happens in onResume, so it runs on each resume.
 */
package ir.briravik.app;

import af.briravik.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import ir.briravik.business.app.BusinessCreateActivity;
import ir.briravik.business.model.BusinessPost;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AuthSession;
import ir.briravik.category.CategoryRepository;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.widget.BriravikToast;
import ir.briravik.widget.toolbar.ToolbarStyle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntentHandlerActivity extends ToolbarActivity implements RequestCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent_handler);
        toolbarHelper.setStyle(ToolbarStyle.PLAIN);
        toolbarHelper.setTitleRes(R.string.briravik_app_name_fa);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Uri uri = getIntent().getData();
        // Without link data the activity finishes at once.
        if (uri != null) {
            String host = uri.getHost();
            if (host != null) {
                List<String> pathSegments = uri.getPathSegments();
                // Only briravik.af and its subdomains are routed to native screens. Other hosts are
                // checked only against "business_section".
                if (isBriravikHost(host)) {
                    String categoryIds = "";
                    String space = "";
                    // Every segment, including "browse" itself, is looked up by slug, and ids
                    // equal to the root category's id are left out. For example, kept ids 12 and
                    // 45 give "12 45". If no ids remain, the home screen opens.
                    if (pathSegments.size() > 0 && pathSegments.get(0).equals("browse")) {
                        for (String part : pathSegments) {
                            int catId = CategoryRepository.getInstance().getIdBySlug(part);
                            if (catId != CategoryRepository.getInstance().rootCategory.getId()) {
                                categoryIds += space + catId;
                                space = " ";
                            }
                        }
                        Intent intent = TextUtils.isEmpty(categoryIds) ? DeepLinkIntents.homeIntent() : DeepLinkIntents.categoryIntent(categoryIds);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else if (pathSegments.size() == 3 && pathSegments.get(0).equals("v")) {
                        startActivity(DeepLinkIntents.postIntent(pathSegments.get(2), null, null, "external"));
                        overridePendingTransition(0, 0);
                    } else if (pathSegments.size() == 2 && pathSegments.get(0).equals("v")) {
                        startActivity(DeepLinkIntents.postIntent(pathSegments.get(1), null, null, "external"));
                        overridePendingTransition(0, 0);
                    } else if (pathSegments.size() == 3 && pathSegments.get(0).equals("b")) {
                        startActivity(DeepLinkIntents.businessIntent(pathSegments.get(2), "external"));
                        overridePendingTransition(0, 0);
                    } else if (pathSegments.size() == 2 && pathSegments.get(0).equals("b")) {
                        startActivity(DeepLinkIntents.businessIntent(pathSegments.get(1), "external"));
                        overridePendingTransition(0, 0);
                    } else if (pathSegments.size() > 1 && pathSegments.get(0).equals("manage")) {
                        // The second segment and the verification_token query parameter go to
                        // postIntent in place of a post token. The parameter is null when absent.
                        startActivity(DeepLinkIntents.postIntent(null, pathSegments.get(1), uri.getQueryParameter("verification_token"), "external"));
                        overridePendingTransition(0, 0);
                    } else {
                        // Open any other page in the in-app web view
                        String data = uri.toString();
                        // The whole URL is appended encoded, and setPackage keeps the intent inside
                        // this app.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://webview/?page_name=" + Uri.encode(data)));
                        intent.setPackage("af.briravik");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                } else if (host.equals("business_section")) {
                    // The fast path uses the cached token as the business slug. onSuccess stores
                    // the first card's slug there, and the return skips the finish below.
                    if (AuthManager.isAuthenticated()) {
                        AuthManager.getSession();
                        if (!TextUtils.isEmpty(AuthSession.getCachedToken(AuthManager.getPrefs()))) {
                            startActivity(DeepLinkIntents.businessIntent(AuthManager.getCachedToken(), uri.getQueryParameter("ref")));
                            overridePendingTransition(0, 0);
                            finish();
                            return;
                        }
                    }
                    if (AuthManager.isAuthenticated()) {
                        // The activity finishes once the request answers
                        JsonRpcRequest request = new JsonRpcRequest(ApiMethod.BUSINESS_MY_CARDS, this, new Object[0]);
                        ApiClient.getInstance().enqueue(request);
                        // Returning here keeps the activity open until onSuccess or onFailure
                        // finishes it.
                        return;
                    } else {
                        // Signed-out users go to login with request code 9007 and source
                        // "business", and the activity then finishes below.
                        startActivity(DeepLinkIntents.loginIntent(9007, "business"));
                        overridePendingTransition(0, 0);
                    }
                }
            }
            // Every branch that does not return reaches this finish, including hosts that match
            // neither case.
            finish();
        } else {
            finish();
        }
    }

    /**
     * Lower-casing with Locale.US avoids locale-specific case rules. Requiring ".briravik.af" as a
     * suffix rejects hosts like "xdivar.af".
     */
    private static boolean isBriravikHost(String host) {
        String lowerHost = host.toLowerCase(java.util.Locale.US);
        return lowerHost.equals("briravik.af") || lowerHost.endsWith(".briravik.af");
    }

    @Override
    public final void onFailure(ApiMethod method, VolleyError error) {
        BriravikToast.show(this, R.string.error_occurred_try_again);
        // Only failures of BUSINESS_MY_CARDS close the screen. isFinishing prevents finishing
        // twice.
        if (method == ApiMethod.BUSINESS_MY_CARDS && !isFinishing()) {
            finish();
        }
    }

    @Override
    public final void onStringResponse(ApiMethod method, String response) {

    }

    @Override
    public final void onSuccess(ApiMethod method, Object data) {
        try {
            // Error 0 with at least one card caches the first card's slug, so the next
            // "business_section" link takes the fast path in onResume, and "ref" is read from the
            // original link. An empty card list opens BusinessCreateActivity. Error 403 logs out
            // and opens login with source "profile". A JSON or other exception shows a toast and
            // finishes.
            JSONObject response = new JSONObject(data.toString());
            if (method == ApiMethod.BUSINESS_MY_CARDS) {
                int errorCode = response.getInt("error");
                if (errorCode == 0) {
                    JSONArray businessCardsList = response.getJSONArray("business_cards");
                    if (businessCardsList.length() > 0) {
                        BusinessPost post = BusinessPost.fromJson(businessCardsList.getJSONObject(0));
                        AuthManager.setCachedToken(post.slug);
                        startActivity(DeepLinkIntents.businessIntent(post.slug, getIntent().getData().getQueryParameter("ref")));
                        overridePendingTransition(0, 0);
                    } else {
                        startActivity(new Intent(this, BusinessCreateActivity.class));
                        overridePendingTransition(0, 0);
                    }
                } else if (errorCode == 403) {
                    BriravikToast.showLong(BriravikApp.getInstance(), R.string.relogin_to_account);
                    AuthManager.logout();
                    startActivity(DeepLinkIntents.loginIntent(9007, "profile"));
                } else {
                    BriravikToast.show(BriravikApp.getInstance(), R.string.error_occurred_try_again);
                }
                finish();
            }
        } catch (Exception ex) {
            BriravikToast.show(BriravikApp.getInstance(), R.string.error_occurred_try_again);
            finish();
        }
    }
}
