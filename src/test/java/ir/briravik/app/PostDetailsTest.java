/*
 * Robolectric tests that open PostDetailsActivity through DeepLinkIntents.postIntent, either with
 * a public token for the buyer's view or with a manage token for the owner's view. Each test seeds
 * posts with Posts.add, waits for activity.post to load, then clicks views and checks the screen,
 * the intents started, toasts, PostStore and the post's JSON record. Results between activities
 * are handed back by hand with receiveResult. upgrade() chains the owner's view, PurchaseActivity
 * and the billing result, with UnpaidBillingService.payNext deciding beforehand whether the
 * payment goes through.
 */
package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import com.android.vending.billing.UnpaidBillingService;
import ir.briravik.StandInTest;
import ir.briravik.app.fragment.RegisterFragment;
import ir.briravik.app.fragment.VerifyUserFragment;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.category.PostListKeys;
import ir.briravik.category.PostStore;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.post.PostState;
import ir.briravik.widget.PostImageGallery;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Accounts;
import standin.PostPages;
import standin.Posts;
import standin.Submissions;

/** A post's page: the public view, contact, report, the captcha guard, and the owner's view with its delete and upgrades. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PostDetailsTest extends StandInTest {

    /** A 1x1 PNG, as an uploaded photo. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Adds a post in category c1 1 / c2 11 with two photos, a location, a phone and an owner.
     * Tests put fields on the returned object after adding it and later read fields the app caused
     * to be written, such as reports or paid_plans, so they treat it as the post's live record.
     */
    private static JSONObject sent(String title) throws Exception {
        // The phone and the owner are the same number, the owner without the leading zero;
        // ownerVerifiesThePhoneBySmsCode asks Accounts for the code of that owner form.
        return Posts.add(new JSONObject().put("title", title).put("desc", "بسیار تمیز، بی‌رنگ").put("c1", 1).put("c2", 11)
                .put("p2", 1).put("v01", 1395).put("v09", 250000000).put("ic", 2).put("photos", new JSONArray().put(PHOTO).put(PHOTO)).put("lat", 35.7).put("lon", 51.4)
                .put("phone", "09121112233").put("owner", "9121112233").put("time", System.currentTimeMillis()));
    }

    /**
     * Exactly one of token and mngToken is passed non-null: a token opens the public view and a
     * manage token opens the owner's view. The city is stored before the activity is built, and
     * setup() carries the activity through create, start and resume.
     */
    private static PostDetailsActivity open(String token, String mngToken) {
        PlaceDataSource.getInstance().storeCity(1);
        return Robolectric.buildActivity(PostDetailsActivity.class, DeepLinkIntents.postIntent(token, mngToken, null, "list"))
                .setup().get();
    }

    /**
     * Three posts share category 11. پژو is opened, and پراید is expected as the first similar
     * post.
     */
    @Test
    public void viewShowsFieldsPhotosMapAndRelatedPosts() throws Exception {
        JSONObject related = sent("پراید");
        // This post is given p2 2 while the others keep 1, and the related check below expects
        // پراید, not this one, in the first place.
        sent("سمند کرج").put("p2", 2);
        JSONObject post = sent("پژو ۲۰۶");
        PostDetailsActivity activity = open(post.getString("token"), null);
        // The post loads asynchronously, so nothing on the page is read until activity.post is
        // set.
        waitFor(() -> activity.post != null);
        assertEquals("پژو ۲۰۶", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("بسیار تمیز، بی‌رنگ", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        assertTrue(((TableLayout) activity.findViewById(R.id.dyna_fields)).getChildCount() > 0);
        // Two photos were sent, so the gallery adapter holds exactly 2 items.
        assertEquals(2, ((PostImageGallery) activity.findViewById(R.id.files)).getAdapter().getCount());
        // A delta of 0 demands that the marker sits at exactly the lat that was sent.
        assertEquals(35.7, activity.map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.related_posts_title).getVisibility());
        assertEquals(related.getString("token"), activity.post.similarPosts.get(0).getToken());
        assertTrue(activity.post.similarPosts.get(0).getThumbnailUrl() != null);
        View bookmark = activity.findViewById(R.id.action_item_bookmark);
        bookmark.performClick();
        // The bookmark is stored asynchronously, so the test polls PostStore rather than asserting
        // at once.
        waitFor(() -> PostStore.INSTANCE.hasPost(post.optString("token"), PostListKeys.BOOKMARKS));
        bookmark.performClick();
        // The second click toggles the bookmark off. The test waits for the icon to return to the
        // outline drawable before it checks that the store no longer holds the post.
        waitFor(() -> shadowOf(((ImageView) bookmark).getDrawable()).getCreatedFromResId() == R.drawable.ic_action_action_bookmark_outline);
        assertFalse(PostStore.INSTANCE.hasPost(post.getString("token"), PostListKeys.BOOKMARKS));
        activity.findViewById(R.id.action_item_share).performClick();
        // The share text must carry the post's public path, /v/ followed by its token.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("/v/" + post.getString("token")));
    }

    /**
     * Category 9/91 is one the client's category meta has no entry for. The page must still open,
     * showing the title, without the category's fields.
     */
    @Test
    public void postOfACategoryTheMetaLacksOpensWithoutItsFields() throws Exception {
        // A second post exists in the same category, yet similarPosts is expected to be empty
        // below.
        sent("گلدان").put("c1", 9).put("c2", 91);
        JSONObject post = sent("قاب عکس").put("c1", 9).put("c2", 91);
        PostDetailsActivity activity = open(post.getString("token"), null);
        waitFor(() -> activity.post != null);
        assertEquals("قاب عکس", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(activity.post.similarPosts.isEmpty());
    }

    @Test
    public void bookmarkedPostOpensOffline() throws Exception {
        JSONObject post = sent("صندلی");
        PostDetailsActivity online = open(post.getString("token"), null);
        waitFor(() -> online.post != null);
        // Bookmarking while online gives the device a stored copy of the post.
        online.findViewById(R.id.action_item_bookmark).performClick();
        ConnectivityManager network = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the second activity.
        shadowOf(network).setActiveNetworkInfo(null);
        // The second activity is opened with the "bookmark" source. Its title must still show, so
        // the page has to come from the copy on the device.
        PostDetailsActivity offline = Robolectric.buildActivity(PostDetailsActivity.class,
                DeepLinkIntents.postIntent(post.getString("token"), null, null, "bookmark")).setup().get();
        waitFor(() -> offline.post != null);
        assertEquals("صندلی", ((TextView) offline.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void videoOpensThePlayer() throws Exception {
        // Registers a file under the id vid1 so the video id put on the post below can be
        // resolved.
        Submissions.aparatFiles.put("vid1", new byte[]{0, 0, 0, 24});
        PostDetailsActivity activity = open(sent("ویدیو").put("video", "vid1").getString("token"), null);
        // A one-element array lets the lambda record the view it finds, since a plain local
        // captured by a lambda can't be reassigned.
        View[] video = new View[1];
        waitFor(() -> {
            // Scans the gallery's child rows for an imageView1 that has a click listener. Only the
            // video item is expected to have one, and the loop keeps the last match.
            for (int i = 0; activity.imageGallery != null && i < activity.imageGallery.getChildCount(); i++) {
                View image = activity.imageGallery.getChildAt(i).findViewById(R.id.imageView1);
                video[0] = image.hasOnClickListeners() ? image : video[0];
            }
            return video[0] != null;
        });
        // 3 items: the two photos from sent() plus the video.
        assertEquals(3, activity.imageGallery.getAdapter().getCount());
        video[0].performClick();
        // The player is built from the intent the video click started. Its videoUrl must be
        // derived from the id vid1.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> "http://aparat.com/video/vid1.mp4".equals(player.videoUrl));
    }

    @Test
    public void removedPostCloses() {
        // No post was ever added under this token. The activity must finish itself and toast
        // post_removed.
        PostDetailsActivity activity = open("gone1234", null);
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.post_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactShowsTheSellersPhone() throws Exception {
        // Sets ce on the post, which is expected to allow the chat row in the contact dialog.
        JSONObject post = sent("دوچرخه").put("ce", true);
        PostDetailsActivity activity = open(post.getString("token"), null);
        waitFor(() -> activity.post != null);
        activity.findViewById(R.id.fab_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The phone is filled into the dialog asynchronously, so the test polls the dialog's text
        // for it.
        waitFor(() -> ((TextView) dialog.findViewById(R.id.phone)).getText().toString().contains("09121112233"));
        dialog.findViewById(R.id.chatContainer).performClick();
        Uri login = shadowOf(activity).getNextStartedActivity().getData();
        // Chat needs a signed-in user, so the click starts a login whose URI carries the next
        // action 9006 as a query parameter.
        assertEquals("9006", login.getQueryParameter("briravik.intent.EXTRA_NEXT_ACTION"));
    }

    @Test
    public void reportIsReceived() throws Exception {
        JSONObject post = sent("گوشی");
        PostDetailsActivity activity = open(post.getString("token"), null);
        waitFor(() -> activity.post != null);
        activity.findViewById(R.id.report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.options_list);
        waitFor(() -> reasons.getAdapter() != null);
        // Picks the first reason and confirms it. The record's first report must then hold exactly
        // the text the adapter shows at position 0.
        reasons.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.button_positive).performClick();
        waitFor(() -> post.has("reports"));
        assertEquals(reasons.getAdapter().getItem(0), post.getJSONArray("reports").getJSONObject(0).getString("reason"));
    }

    @Test
    public void captchaGuardedViewReloadsAfterSolving() throws Exception {
        // Zero views before the captcha makes even this first view hit the guard.
        PostPages.viewsBeforeCaptcha = 0;
        PostDetailsActivity activity = open(sent("میز").getString("token"), null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        String guardUrl = shadowOf(page).getLastLoadedUrl();
        // The guard page states a sum as two numbers joined by " + ". For "3 + 4" the groups are 3
        // and 4, and answer becomes "7".
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(fetch(guardUrl, null));
        assertTrue(sum.find());
        String answer = String.valueOf(Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2)));
        // Posts the page's own token and the answer as form fields, the way the page's form would
        // in the browser.
        fetch(guardUrl, "token=" + Uri.parse(guardUrl).getQueryParameter("token") + "&answer=" + answer);
        // The WebView's JavaScript bridge is called directly, as the page would call it once
        // solved. setAccessible lets the reflective call through even when the bridge's class
        // isn't public.
        Object bridge = shadowOf(page).getJavascriptInterface("CaptchaJavaScriptInterface");
        Method onSolved = bridge.getClass().getMethod("onCaptchaSolved", String.class);
        onSolved.setAccessible(true);
        onSolved.invoke(bridge, answer);
        // Solving should make the activity fetch the post again, and this time it loads.
        waitFor(() -> activity.post != null);
        assertEquals("میز", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void ownersViewShowsStatusAndDeletes() throws Exception {
        JSONObject post = sent("مبل");
        // A null token and a manage token open the owner's view, which shows the status and the
        // stats.
        PostDetailsActivity activity = open(null, post.getString("mng_token"));
        waitFor(() -> activity.post != null);
        assertEquals(activity.getString(R.string.post_status_published), ((TextView) activity.findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stats_container).getVisibility());
        activity.findViewById(R.id.delete).performClick();
        // Delete starts PostRemoveActivity for a result. Robolectric doesn't pass results between
        // separately built activities, so the test builds the removal screen itself and returns
        // its result with receiveResult.
        IntentForResult remove = shadowOf(activity).getNextStartedActivityForResult();
        PostRemoveActivity removal = Robolectric.buildActivity(PostRemoveActivity.class, remove.intent).setup().get();
        ((ListView) removal.findViewById(R.id.reasons_list)).performItemClick(null, 0, 0);
        waitFor(removal::isFinishing);
        shadowOf(activity).receiveResult(remove.intent, shadowOf(removal).getResultCode(), shadowOf(removal).getResultIntent());
        assertTrue(activity.isFinishing());
        // After removal the post must be gone from the server's Posts.
        assertNull(Posts.get(post.getString("token")));
    }

    @Test
    public void ownerVerifiesThePhoneBySmsCode() throws Exception {
        // The s field is changed before opening, and the flow below must end with s "P" and
        // PUBLISHED.
        JSONObject post = sent("تخت").put("s", "F");
        PostDetailsActivity activity = open(null, post.getString("mng_token"));
        waitFor(() -> activity.post != null);
        activity.findViewById(R.id.verifyPhone).performClick();
        // Each step shows a new fragment, so the test waits until that fragment's view exists
        // before clicking in it.
        waitFor(() -> shown(activity, RegisterFragment.class) != null);
        shown(activity, RegisterFragment.class).findViewById(R.id.button).performClick();
        waitFor(() -> shown(activity, VerifyUserFragment.class) != null);
        View code = shown(activity, VerifyUserFragment.class);
        ((EditText) code.findViewById(R.id.editText)).setText(String.valueOf(Accounts.codeFor("9121112233")));
        code.findViewById(R.id.button).performClick();
        waitFor(() -> "P".equals(post.optString("s")) && activity.post.getState() == PostState.PUBLISHED);
    }

    /** The view of the activity's fragment of type shown, or null. */
    private static View shown(PostDetailsActivity activity, Class<?> type) {
        // Returns the first fragment of the given type that already has a view. Fragments that are
        // added but not yet inflated are skipped, so waitFor keeps polling.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * The owner opens the upgrade plans from the manage view, picks the first and pays in Bazaar
     * (unless orderId is null); the post may be removed meanwhile (from another device).
     */
    private static PostDetailsActivity upgrade(JSONObject post, String orderId, boolean removed) throws Exception {
        // Must come before the activity opens, so the billing call made later sees the chosen
        // outcome.
        UnpaidBillingService.payNext(orderId);
        PostDetailsActivity activity = open(null, post.getString("mng_token"));
        waitFor(() -> activity.post != null);
        // The post is removed only after the page has loaded it. The owner can still pay, but the
        // server no longer knows the post.
        if (removed) {
            Posts.remove(post.getString("token"));
        }
        activity.findViewById(R.id.pay).performClick();
        IntentForResult plans = shadowOf(activity).getNextStartedActivityForResult();
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, plans.intent).setup().get();
        ListView list = purchase.findViewById(R.id.plans_list);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.check)).setChecked(true);
        purchase.findViewById(R.id.pay).performClick();
        // Hands PurchaseActivity's result back to the post activity by hand, which makes the post
        // activity start the billing flow.
        shadowOf(activity).receiveResult(plans.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        IntentForResult[] bazaar = new IntentForResult[1];
        // With an orderId, the test waits until the billing activity is started for a result and
        // records it in the lambda. With a null orderId it doesn't wait at all.
        waitFor(() -> orderId == null || (bazaar[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        if (orderId != null) {
            // Reports the billing screen as RESULT_OK and passes its own intent back as the data.
            shadowOf(activity).receiveResult(bazaar[0].intent, Activity.RESULT_OK, bazaar[0].intent);
        }
        return activity;
    }

    @Test
    public void unpaidUpgradeIsNotApplied() throws Exception {
        JSONObject post = sent("کمد");
        PostDetailsActivity activity = upgrade(post, null, false);
        // With no paid order the activity must toast payment_problem, and no plan may be recorded
        // on the post.
        waitFor(() -> activity.getString(R.string.payment_problem).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post.has("paid_plans"));
    }

    @Test
    public void paidUpgradeIsSentAndConsumed() throws Exception {
        JSONObject post = sent("کمد");
        String order = "order-" + post.getString("token");
        PostDetailsActivity activity = upgrade(post, order, false);
        // Waits until the first cost in the activity's post shows as paid. Then plan 1 must be in
        // paid_plans and the order consumed, that is, no longer in owned().
        waitFor(() -> activity.post.costs.get(0).paid);
        assertEquals(1, post.getJSONArray("paid_plans").getLong(0));
        assertFalse(owned().toString().contains(order));
        activity.findViewById(R.id.charge_history).performClick();
        PaymentHistoryActivity history = Robolectric.buildActivity(PaymentHistoryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView charges = history.findViewById(R.id.charge_list);
        assertEquals(1, charges.getAdapter().getCount());
        TextView time = charges.getAdapter().getView(0, null, charges).findViewById(R.id.item_time);
        // The charge time must show as a four-digit year, then two-digit month and day separated
        // by slashes, then hours and minutes.
        assertTrue(time.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void paymentForARemovedPostIsRefusedAndKept() throws Exception {
        JSONObject post = sent("کمد");
        String order = "order-" + post.getString("token");
        PostDetailsActivity activity = upgrade(post, order, true);
        waitFor(() -> activity.getString(R.string.post_send_post_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // The server refused the payment for the missing post, so the order must stay unconsumed,
        // ready to be sent again later.
        assertTrue(owned().toString().contains(order));
    }

    /** The purchases Bazaar holds unconsumed. */
    private static List<String> owned() throws Exception {
        // Reads the INAPP_PURCHASE_DATA_LIST string list from the Bundle the call returns.
        return new UnpaidBillingService().a(3, "af.briravik", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    @Test
    public void giftCodeIsRedeemedAndAWrongOneRefused() throws Exception {
        JSONObject post = sent("فرش");
        // Adds a gift code that redeems plan 1, which the test expects to find in paid_plans at
        // the end.
        PostPages.addGiftCode("GIFT-" + post.getString("token"), 1);
        PostDetailsActivity activity = open(null, post.getString("mng_token"));
        waitFor(() -> activity.post != null);
        activity.findViewById(R.id.pay).performClick();
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ListView list = purchase.findViewById(R.id.plans_list);
        // Tries the wrong code first, then the right one, waiting each time for the dialog to
        // close. The success toast is therefore the latest, and the invalid-code toast must have
        // been shown earlier.
        for (String code : new String[]{"WRONG", "GIFT-" + post.getString("token")}) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.redeem).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.redeem_code)).setText(code);
            dialog.findViewById(R.id.button_positive).performClick();
            waitFor(() -> !dialog.isShowing());
        }
        assertEquals(purchase.getString(R.string.redeem_message_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(purchase.getString(R.string.redeem_message_error_invalid_code)));
        // Redeeming the right code finishes PurchaseActivity.
        assertTrue(purchase.isFinishing());
        assertEquals(1, post.getJSONArray("paid_plans").getLong(0));
    }

    @Test
    public void heldPurchaseIsSentAndConsumed() throws Exception {
        JSONObject post = sent("کمد");
        String token = post.getString("token");
        // Puts a purchase in billing's hands that was never consumed. Its developerPayload is the
        // token and plan 1 joined by ";".
        UnpaidBillingService.addPurchase("service_3000", new JSONObject().put("orderId", "o-" + token).put("productId", "service_3000")
                .put("developerPayload", token + ";1").put("purchaseToken", "p-" + token).toString());
        PlaceDataSource.getInstance().storeCity(1);
        // Only MainActivity's my-posts page is opened, with no post page, and that alone must send
        // the held purchase and then consume it.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://my_posts/"))).setup();
        waitFor(() -> post.has("paid_plans"));
        waitFor(() -> {
            try {
                return owned().isEmpty();
            } catch (Exception e) {
                // owned() throws a checked Exception, which the lambda can't throw, so it is
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    /** What the guard page's browser gets for a GET, or for a POST of form. */
    private static String fetch(String url, String form) throws Exception {
        // A null form gives a GET. Otherwise setDoOutput turns the request into a POST whose body
        // is the form, encoded as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response body and decodes it as UTF-8.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
