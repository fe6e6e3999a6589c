/*
 * Loads one business card by slug and fills the screen from it: onCreate resolves the slug and
 * referrer and calls fetchCard, and the answer comes back through the RequestCallback methods.
 * onSuccess parses the card, shows its texts, decides from the auth state whether the card counts
 * as the user's own, and creates the post list adapter once. A network failure shows a layout that
 * retries on tap, and a captcha answer retries after it is solved. Returning from a successful
 * edit drops the cached card and fetches it again.
 */
package ir.briravik.app;

import af.briravik.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import ir.briravik.auth.AuthManager;
import ir.briravik.business.app.BusinessCreateActivity;
import ir.briravik.business.contact.ContactDialog;
import ir.briravik.business.model.BusinessPost;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.controller.postlist.MyPostListController;
import ir.briravik.controller.postlist.PostListAdapter;
import ir.briravik.controller.postlist.PagedPostListAdapter;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.dialog.DialogCallback;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.widget.BriravikToast;
import ir.briravik.widget.toolbar.ActionItem;
import ir.briravik.widget.toolbar.ToolbarStyle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a business card (BUSINESS_VIEW_CARD [slug]). The slug comes from EXTRA_POST_SLUG (a post's
 * business link) or from briravik_af://b/?slug=&ref=. The contact button opens the card's
 * ContactDialog. Below the card come its posts: the user's own card lists every post with its
 * state (BUSINESS_MY_POST_LIST), can be edited and, where the card allows, posted under (the
 * toolbar's add action), any other the published ones (BUSINESS_POST_LIST).
 */
public class BusinessPostActivity extends ToolbarActivity implements RequestCallback, BaseListController {

    /**
     * Intent extras this screen reads; a post token's presence only marks that the card was
     * reached from a post.
     */
    public static final String EXTRA_POST_SLUG = "briravik.intent.EXTRA_POST_SLUG";
    public static final String EXTRA_POST_TOKEN = "briravik.intent.EXTRA_POST_TOKEN";
    /**
     * Request code for the edit screen; onActivityResult refetches only for this code with
     * RESULT_OK.
     */
    private static final int REQUEST_EDIT_CARD = 1;

    private String slug;
    private String referrer;
    /**
     * The parsed card, null until the first successful fetch; the contact button does nothing
     * while it is null.
     */
    private BusinessPost card;
    private View progressBar;
    private View networkUnavailableLayout;
    /**
     * Created on the first successful fetch only, so a refetch after editing keeps the same list.
     */
    private PostListAdapter posts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_post);
        toolbarHelper.setStyle(ToolbarStyle.DEFAULT);
        progressBar = findViewById(R.id.progress_bar);
        networkUnavailableLayout = findViewById(R.id.network_unavailable_layout);
        networkUnavailableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCard();
            }
        });
        findViewById(R.id.fab_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card != null) {
                    new ContactDialog(BusinessPostActivity.this, card, referrer, false).show();
                }
            }
        });

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BusinessPostActivity.this, BusinessCreateActivity.class).putExtra("slug", slug), REQUEST_EDIT_CARD);
            }
        });

        Uri data = getIntent().getData();
        slug = getIntent().getStringExtra(EXTRA_POST_SLUG);
        // The referrer becomes "post" whenever a post token extra is present, otherwise null. The
        // deep-link slug and ref are read only when no slug extra was given, and then they replace
        // both values.
        referrer = getIntent().getStringExtra(EXTRA_POST_TOKEN) != null ? "post" : null;
        if (slug == null && data != null) {
            slug = data.getQueryParameter("slug");
            referrer = data.getQueryParameter("ref");
        }
        // A missing or empty slug leaves nothing to fetch, so the screen closes before any request
        // is made.
        if (TextUtils.isEmpty(slug)) {
            finish();
            return;
        }
        fetchCard();
    }

    void fetchCard() {
        // The retry layout is hidden first, so tapping it clears it. It reappears either right
        // away when there is no network or later from onFailure.
        networkUnavailableLayout.setVisibility(View.GONE);
        if (!ApiClient.isNetworkAvailable(this)) {
            networkUnavailableLayout.setVisibility(View.VISIBLE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        JsonRpcRequest request = new JsonRpcRequest(ApiMethod.BUSINESS_VIEW_CARD, this, slug);
        addCallback(request.hashCode());
        ApiClient.getInstance().enqueue(request);
    }

    @Override
    public void onSuccess(ApiMethod method, Object response) {
        progressBar.setVisibility(View.GONE);
        JSONObject json = (JSONObject) response;
        // A 404 error or an answer without "business_card" both count as a removed card. For
        // example, {"error":404} shows the removed toast and closes the screen.
        if (json.optInt("error", 0) == 404 || !json.has("business_card")) {
            BriravikToast.show(this, R.string.business_card_removed);
            finish();
            return;
        }
        try {
            card = BusinessPost.fromJson(json.getJSONObject("business_card"));
        } catch (JSONException e) {
            BriravikToast.show(this, R.string.post_view_unexpected_error);
            finish();
            return;
        }
        toolbarHelper.setTitle(card.title);
        ((TextView) findViewById(R.id.title)).setText(card.title);
        showText(R.id.category, card.categoryText);
        showText(R.id.description, card.description);
        showText(R.id.address, card.address);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        // The card counts as the user's own only when signed in and the slug equals the cached
        // auth token. That decides the edit button, the create-post action (only if the card's
        // style allows submitting) and which list adapter is used.
        boolean own = AuthManager.isAuthenticated() && slug.equals(AuthManager.getCachedToken());
        findViewById(R.id.edit).setVisibility(own ? View.VISIBLE : View.GONE);
        if (own && card.style.canSubmit) {
            toolbarHelper.addActions(new ActionItem[]{ActionItem.ACTION_CREATE_POST});
        }
        if (posts == null) {
            RecyclerView list = (RecyclerView) findViewById(R.id.post_list);
            list.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.post_list_columns)));
            // Own cards get MyPostListController, which takes this activity as its list
            // controller. Other cards get a PagedPostListAdapter for the slug.
            posts = own ? new MyPostListController(this, this, slug) : new PagedPostListAdapter(this, slug);
            list.setAdapter(posts);
            posts.startLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_CARD && resultCode == RESULT_OK) {
            // The card as cached (BUSINESS_VIEW_CARD's ttl) is the old one.
            new File(getCacheDir(), new JsonRpcRequest(ApiMethod.BUSINESS_VIEW_CARD, slug).getCacheKey() + ".json").delete();
            fetchCard();
        }
    }

    @Override
    public void onActionClick(ActionItem item) {
        // ACTION_CREATE_POST is the only action this screen adds, so any action click opens the
        // post form in business-card mode for this slug.
        startActivity(new Intent(this, PostCreateActivity.class).putExtra("briravik.intent.EXTRA_BUSINESS_CARD_MODE", true).putExtra("slug", slug));
    }

    private void showText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(text);
        // An empty or null text hides its view, so fields the card lacks take no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onFailure(ApiMethod method, VolleyError error) {
        progressBar.setVisibility(View.GONE);
        networkUnavailableLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStringResponse(ApiMethod method, String captcha) {
        progressBar.setVisibility(View.GONE);
        // Confirming the captcha repeats the card fetch. Cancelling closes the screen, since there
        // is no card to show.
        CaptchaDialog dialog = new CaptchaDialog(this, captcha);
        dialog.callback = new DialogCallback() {
            @Override
            public void onConfirm() {
                fetchCard();
            }

            @Override
            public void onCancel() {
                finish();
            }
        };
        dialog.show();
    }
}
