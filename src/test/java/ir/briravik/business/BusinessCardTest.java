/*
 * Exercises business cards end to end. signIn, submit and call reach the server through ApiClient
 * as another user's app would, so a test can set up cards owned by other phones. The screens under
 * test are built from the intents that IntentHandlerActivity starts for business_section and web
 * links. The form is driven through its field organizers, found by field name in the fragment's
 * controller. The tests cover form and server field errors, sending after sign-out, where
 * business_section leads with and without a card, editing by the owner, and what a card page shows
 * to others.
 */
package ir.briravik.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import java.time.Duration;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.android.volley.VolleyError;
import ir.briravik.StandInTest;
import ir.briravik.app.BusinessPostActivity;
import ir.briravik.app.IntentHandlerActivity;
import ir.briravik.app.LoginActivity;
import ir.briravik.app.PostCreateActivity;
import ir.briravik.app.PostCreateTest;
import ir.briravik.auth.AuthManager;
import ir.briravik.business.app.BusinessCreateActivity;
import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.model.BusinessPost;
import ir.briravik.business.ui.BusinessCreateFragment;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Accounts;
import standin.Posts;

/** Business cards: create, edit, view with posts and contact, and business_section. */
@RunWith(RobolectricTestRunner.class)
public class BusinessCardTest extends StandInTest {

    @Test
    public void createCardFixingAFieldErrorAndSeeItsPage() throws Exception {
        // A first user takes the slug sangak, so the second user's form meets a slug already in
        // use.
        signIn("9121230001");
        submit("{title:'نانوایی سنگک',slug:'sangak',category:'food',phone_numbers:['0700111222']}");
        AuthManager.logout();
        signIn("9121230002");
        BusinessCreateActivity form = openNewCardForm();
        assertEquals("دسته", ((TextView) organizer(form, "category").getInputView().findViewById(R.id.title)).getText().toString());
        input(form, "title").setText("کتاب‌فروشی آفتاب");
        input(form, "slug").setText("sangak");
        ((Spinner) organizer(form, "category").getInputView().findViewById(R.id.spinner)).setSelection(1);
        TextView phoneError = (TextView) organizer(form, "phone_numbers").getInputView().findViewById(R.id.error);
        // Sending with no phone number fails in the form itself, with the required-field message
        // naming the phone numbers field.
        form.findViewById(R.id.action_item_send).performClick();
        assertEquals(form.getString(R.string.field_error_send_required, "شماره‌های تماس"), phoneError.getText().toString());
        ViewGroup phones = (ViewGroup) organizer(form, "phone_numbers").getInputView().findViewById(R.id.inputs);
        ((TextView) phones.getChildAt(0)).setText("0700123456");
        ((TextView) phones.getChildAt(1)).setText("12");
        form.findViewById(R.id.action_item_send).performClick();
        assertEquals("شماره باید ۱۰ رقم باشد و با ۰ شروع شود.", phoneError.getText().toString());
        ((TextView) phones.getChildAt(1)).setText("");
        form.findViewById(R.id.action_item_send).performClick();
        TextView slugError = (TextView) organizer(form, "slug").getInputView().findViewById(R.id.error);
        // The slug error comes back from the server, so the test waits until it is shown.
        waitFor(() -> slugError.getVisibility() == View.VISIBLE);
        assertEquals("این نشانی پیش‌تر گرفته شده است.", slugError.getText().toString());
        // After the server refuses, the sending dialog is closed and the form stays open for
        // another try.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        input(form, "slug").setText("aftab-books");
        form.findViewById(R.id.action_item_send).performClick();
        // With a free slug the send succeeds and the form finishes, starting the card page by a
        // link with the new slug and ref=profile.
        waitFor(form::isFinishing);
        Intent page = shadowOf(form).getNextStartedActivity();
        assertEquals("briravik_af://b/?slug=aftab-books&ref=profile", page.getData().toString());
        BusinessPostActivity card = Robolectric.buildActivity(BusinessPostActivity.class, page).setup().get();
        // The page is read only after its content view turns visible.
        waitFor(() -> card.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("کتاب‌فروشی آفتاب", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("فروشگاه", ((TextView) card.findViewById(R.id.category)).getText().toString());
    }

    @Test
    public void sendAfterSigningOutClosesTheSendingDialogWithAnError() throws Exception {
        signIn("9121230007");
        BusinessCreateActivity form = openNewCardForm();
        input(form, "title").setText("نانوایی بربری");
        input(form, "slug").setText("barbari");
        ((Spinner) organizer(form, "category").getInputView().findViewById(R.id.spinner)).setSelection(1);
        ((TextView) ((ViewGroup) organizer(form, "phone_numbers").getInputView().findViewById(R.id.inputs)).getChildAt(0)).setText("0700123456");
        // Signing out after filling the form means the send has no session. The dialog must then
        // close and the unexpected-error toast must appear.
        AuthManager.logout();
        form.findViewById(R.id.action_item_send).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(form.getString(R.string.post_send_unexpected_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void businessSectionSignsInAndOpensTheUsersFirstCard() throws Exception {
        signIn("9121230003");
        submit("{title:'کافه نور',slug:'noor',category:'food',phone_numbers:['0700333444']}");
        AuthManager.logout();
        // While signed out, business_section first starts the login screen.
        Activity handler = Robolectric.buildActivity(IntentHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://business_section?ref=profile"))).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(handler).getNextStartedActivity()).setup().get();
        signInOn(login, "09121230003");
        // After sign-in, the login screen goes on to the user's own card page with ref=business.
        assertEquals("briravik_af://b/?slug=noor&ref=business", shadowOf(login).getNextStartedActivity().getData().toString());
        // The cached token then holds that card's slug, noor.
        assertEquals("noor", AuthManager.getCachedToken());
        AuthManager.logout();
        // A user with no card reruns the same business_section intent and reaches the card form
        // instead.
        signIn("9121230006");
        Activity next = Robolectric.buildActivity(IntentHandlerActivity.class, handler.getIntent()).setup().get();
        // The next screen is started after setup, so the test waits for it.
        waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
        assertEquals(BusinessCreateActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerEditsTheCardFromItsPage() throws Exception {
        signIn("9121230004");
        submit("{title:'آرایشگاه مهر',slug:'mehr',category:'services',phone_numbers:['0700555666','0700555667']}");
        PlaceDataSource.getInstance().storeCity(1);
        Activity handler = Robolectric.buildActivity(IntentHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://business_section?ref=profile"))).setup().get();
        // For a user who owns a card, business_section opens that card's page.
        waitFor(() -> shadowOf(handler).peekNextStartedActivity() != null);
        BusinessPostActivity card = Robolectric.buildActivity(BusinessPostActivity.class, shadowOf(handler).getNextStartedActivity()).setup().get();
        // The edit button shows for the owner, and the test waits because the page loads after
        // setup.
        waitFor(() -> card.findViewById(R.id.edit).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.edit).performClick();
        // The edit form is started for a result, which is handed back to the page below so that it
        // reloads.
        Intent edit = shadowOf(card).getNextStartedActivityForResult().intent;
        BusinessCreateActivity form = Robolectric.buildActivity(BusinessCreateActivity.class, edit).setup().get();
        // The organizers exist once the card being edited has been loaded into the form.
        waitFor(() -> !organizers(form).isEmpty());
        assertEquals("آرایشگاه مهر", input(form, "title").getText().toString());
        // Category services is position 2 of the spinner, so this shows the form was filled from
        // the stored card.
        assertEquals(2, ((Spinner) organizer(form, "category").getInputView().findViewById(R.id.spinner)).getSelectedItemPosition());
        input(form, "title").setText("آرایشگاه مهر و ماه");
        form.findViewById(R.id.action_item_send).performClick();
        // Sending an edit asks for confirmation in an AlertDialog. Its positive button saves and
        // finishes the form with RESULT_OK.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.button_positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Passing RESULT_OK back to the page makes it show the new title.
        shadowOf(card).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> ((TextView) card.findViewById(R.id.title)).getText().toString().equals("آرایشگاه مهر و ماه"));
        // The card is read back through BUSINESS_MY_CARDS: the title has changed and both phone
        // numbers stayed.
        BusinessPost saved = BusinessPost.fromJson(call(ApiMethod.BUSINESS_MY_CARDS).getJSONArray("business_cards").getJSONObject(0));
        assertEquals("آرایشگاه مهر و ماه", saved.title);
        assertEquals(2, saved.phoneNumbers.size());
        // The page's add action starts the post form for this card.
        card.findViewById(R.id.action_item_add).performClick();
        PostCreateActivity post = PostCreateTest.openForm(shadowOf(card).getNextStartedActivity());
        PostCreateTest.fillApartment(post, "آپارتمان مهر");
        post.findViewById(R.id.action_item_send).performClick();
        waitFor(post::isFinishing);
        // A fresh page built from the same intent must list the new post.
        BusinessPostActivity again = Robolectric.buildActivity(BusinessPostActivity.class, card.getIntent()).setup().get();
        waitFor(() -> texts(again.findViewById(R.id.post_list)).contains("آپارتمان مهر"));
        // The post made here, the first one Posts holds, is removed by its token so that later
        // tests do not see it.
        Posts.remove(Posts.all().get(0).getString("token"));
    }

    @Test
    public void webLinkShowsTheCardWithItsPostsAndContacts() throws Exception {
        signIn("9121230005");
        submit("{title:'لوازم‌التحریر پارس',slug:'pars',category:'shop',phone_numbers:['0700777888'],emails:['pars@example.com']}");
        AuthManager.logout();
        // The card gets two posts, one with s:P and a phone number and one with s:N. Only the
        // first may be listed.
        Posts.add(new JSONObject("{title:'دفتر ۱۰۰ برگ',d:60,s:P,p:0,p2:1,ic:0,c1:1,c2:11,phone:'09120000000',business_card__slug:'pars'}"));
        Posts.add(new JSONObject("{title:'در انتظار',d:60,s:N,p:0,p2:1,ic:0,c1:1,c2:11,business_card__slug:'pars'}"));
        PlaceDataSource.getInstance().storeCity(1);
        Activity handler = Robolectric.buildActivity(IntentHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://briravik.af/b/pars"))).setup().get();
        BusinessPostActivity card = Robolectric.buildActivity(BusinessPostActivity.class, shadowOf(handler).getNextStartedActivity()).setup().get();
        RecyclerView posts = (RecyclerView) card.findViewById(R.id.post_list);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0);
        // One more second on the main looper lets the list settle before its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The regex cuts everything after the first newline, so only the first TextView's text,
        // the post title, is compared.
        assertEquals("دفتر ۱۰۰ برگ\n", texts(posts).replaceAll("(?s)\n.*", "\n"));
        assertEquals(1, posts.getAdapter().getItemCount());
        String listed = call(ApiMethod.BUSINESS_POST_LIST, "pars").toString();
        // The raw list response carries neither mng_token nor the post's phone number.
        assertTrue(!listed.contains("mng_token") && !listed.contains("09120000000"));
        // Signed out since submitting, the viewer is not the owner, so the edit button is gone.
        assertEquals(View.GONE, card.findViewById(R.id.edit).getVisibility());
        card.findViewById(R.id.fab_contact).performClick();
        // The contact action opens a dialog whose contact container fills in later with the card's
        // phone and email.
        View contacts = ShadowDialog.getLatestDialog().findViewById(R.id.contactContainer);
        waitFor(() -> texts(contacts).contains("0700777888"));
        assertTrue(texts(contacts).contains("pars@example.com"));
    }

    /**
     * Unlike SignInTest.texts, every TextView counts here, shown or not, each followed by a
     * newline.
     */
    static String texts(View view) {
        return views(view).filter(TextView.class::isInstance).map(text -> ((TextView) text).getText() + "\n").collect(Collectors.joining());
    }

    private static List<BusinessFieldOrganizer> organizers(BusinessCreateActivity form) {
        BusinessCreateFragment fragment = (BusinessCreateFragment) form.getSupportFragmentManager().findFragmentById(R.id.main);
        // Until the fragment's controller exists the list is empty, which is what callers wait on.
        return fragment.controller == null ? new ArrayList<>() : fragment.controller.organizers;
    }

    private static BusinessFieldOrganizer organizer(BusinessCreateActivity form, String name) {
        // The search is linear over field names. A missing name fails the test with an
        // AssertionError carrying that name.
        for (BusinessFieldOrganizer organizer : organizers(form)) {
            if (organizer.getField().getName().equals(name)) {
                return organizer;
            }
        }
        throw new AssertionError(name);
    }

    private static TextView input(BusinessCreateActivity form, String name) {
        // Each organizer's input view holds its text box under R.id.input.
        return (TextView) organizer(form, name).getInputView().findViewById(R.id.input);
    }

    /** Opens the card form as business_section does for a signed-in user without a card. */
    private static BusinessCreateActivity openNewCardForm() {
        PlaceDataSource.getInstance().storeCity(1);
        Activity handler = Robolectric.buildActivity(IntentHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://business_section?ref=profile"))).setup().get();
        // The form is started after setup, so the test waits before taking its intent.
        waitFor(() -> shadowOf(handler).peekNextStartedActivity() != null);
        BusinessCreateActivity form = Robolectric.buildActivity(BusinessCreateActivity.class,
                shadowOf(handler).getNextStartedActivity()).setup().get();
        // Returning before the controller has built its organizers would leave every field
        // unreachable by name.
        waitFor(() -> !organizers(form).isEmpty());
        return form;
    }

    /** Signs phone in through the app's own requests, as its sign-in screens do. */
    private static void signIn(String phone) throws Exception {
        // AUTHENTICATE_USER has the server issue a code for the phone. AUTHENTICATE_CONFIRM sends
        // that code back with the phone and returns the token that AuthManager then holds.
        call(ApiMethod.AUTHENTICATE_USER, phone);
        AuthManager.authenticate(call(ApiMethod.AUTHENTICATE_CONFIRM, Accounts.codeFor(phone), phone).getString("token"));
    }

    /** Submits a card as the signed-in user, as another user's app would. */
    private static JSONObject submit(String card) throws Exception {
        // The first parameter is null and the second is the card's JSON.
        return call(ApiMethod.BUSINESS_SUBMIT_CARD, null, new JSONObject(card));
    }

    private static JSONObject call(ApiMethod method, Object... params) {
        // Every outcome, whether success, failure or a plain string, is added to answers, and the
        // method waits until the first one arrives.
        List<Object> answers = new ArrayList<>();
        ApiClient.getInstance().enqueue(new JsonRpcRequest(method, new RequestCallback() {
            @Override public void onSuccess(ApiMethod m, Object response) { answers.add(response); }
            @Override public void onFailure(ApiMethod m, VolleyError error) { answers.add(error); }
            @Override public void onStringResponse(ApiMethod m, String response) { answers.add(response); }
        }, params));
        waitFor(() -> !answers.isEmpty());
        // Only the first answer is used, cast to JSONObject, so a VolleyError or a string answer
        // makes the caller fail with a ClassCastException.
        return (JSONObject) answers.get(0);
    }
}
