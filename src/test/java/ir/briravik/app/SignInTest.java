/*
 * Drives the sign-in screens by phone number and SMS code, then checks what follows from signing
 * in. The tests cover the signed-in user's posts on the my_posts page, the next action carried by
 * login links, the errors for a bad phone or code, and signing in again after the server refuses a
 * stored session. Posts and codes come from the Posts and Accounts helpers. submit fills the
 * single text field of LoginActivity at both the phone step and the code step, and texts gathers
 * the visible text of a screen for contains checks.
 */
package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import ir.briravik.StandInTest;
import ir.briravik.auth.AuthManager;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.chat.presentation.view.activity.MessageActivity;
import ir.briravik.controller.DeepLinkIntents;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.Accounts;
import standin.Posts;

/** Sign-in by phone and SMS code, and the signed-in user's posts. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StandInTest {

    @Test
    public void signInFromMyPostsListsTheUsersPosts() throws Exception {
        // Both posts share their category fields but differ in owner. Only the first belongs to
        // the phone signed in below, so the page must list it and leave out the second.
        Posts.add(new JSONObject("{title:'پژو ۲۰۶',d:60,s:P,p:0,p2:1,ic:0,c1:1,c2:11,owner:'9121110001'}"));
        Posts.add(new JSONObject("{title:'someone else',d:60,s:P,p:0,p2:1,ic:0,c1:1,c2:11,owner:'9120000000'}"));
        ActivityController<MainActivity> main = open("briravik_af://my_posts/");
        View login = main.get().findViewById(R.id.login_button);
        // The login button's parent block is what a signed-out user sees, and it must be visible
        // before the click.
        assertEquals(View.VISIBLE, ((View) login.getParent()).getVisibility());
        login.performClick();
        // The request is taken here so that its intent can later be handed back through
        // receiveResult once sign-in has ended.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        // MainActivity is paused and stopped while the login screen runs, and later restarted and
        // resumed, as happens when one activity covers another.
        main.pause().stop();

        // The login screen is built from a copy of the requested intent, so it sees the extras
        // MainActivity sent.
        Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, new Intent(request.intent)).setup().get();
        // The number is typed with its leading 0, while Accounts looks it up without it:
        // 09121110001 is found as 9121110001.
        submit(loginActivity, "09121110001");
        // Both conditions are needed. The code exists once the server has issued it, and the retry
        // button marks that the screen has reached the code step, so typing the code earlier would
        // land in the phone step.
        waitFor(() -> Accounts.codeFor("9121110001") != null && loginActivity.findViewById(R.id.retryButton) != null);
        submit(loginActivity, String.valueOf(Accounts.codeFor("9121110001")));
        waitFor(loginActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
        assertTrue(AuthManager.isAuthenticated());

        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        main.restart().resume();
        // The list loads after resume, so the test waits for the post title instead of reading the
        // screen at once.
        waitFor(() -> texts(main).contains("پژو ۲۰۶"));
        String shown = texts(main);
        // The owner's number is shown in Persian digits, so the check uses those digits. On
        // failure, the message prints the whole screen text.
        assertTrue(shown, shown.contains("۹۱۲۱۱۱۰۰۰۱"));
        assertFalse(shown.contains("someone else"));

        main.pause().stop();
        // With no active network, the restarted page must still show the post.
        shadowOf(main.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.restart().resume();
        // Idling the main looper runs the work posted by resume before the screen is read, since
        // no waitFor is used here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(main).contains("پژو ۲۰۶"));

        // While signed in, the same button leads to a confirmation dialog, and its positive button
        // signs the user out.
        main.get().findViewById(R.id.login_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_positive).performClick();
        assertFalse(AuthManager.isAuthenticated());
    }

    @Test
    public void signedInUserFollowingALoginLinkIsSentOn() throws Exception {
        // This first login screen only serves to leave AuthManager signed in for the two links
        // that follow.
        signInOn(Robolectric.buildActivity(LoginActivity.class, DeepLinkIntents.loginIntent(9005, "chat")).setup().get(), "09121110009");
        // For a signed-in user, a login link whose next action is chat gives a screen that
        // finishes at once.
        Activity odd = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://login?briravik.intent.EXTRA_NEXT_ACTION=chat"))).setup().get();
        assertTrue(odd.isFinishing());
        // With the numeric next action 9006, the signed-in login screen starts MessageActivity
        // instead.
        Activity chat = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://login?briravik.intent.EXTRA_NEXT_ACTION=9006"))).setup().get();
        assertEquals(MessageActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPhoneOrCodeIsShown() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class, DeepLinkIntents.loginIntent(9005, "chat")).setup().get();
        // A seven-digit number is refused before any request is made, so the toast can be read
        // without waiting.
        submit(login, "0912111");
        assertEquals(login.getString(R.string.field_error_phone), ShadowToast.getTextOfLatestToast());
        submit(login, "09121110002");
        waitFor(() -> login.findViewById(R.id.retryButton) != null);
        assertFalse(login.findViewById(R.id.retryButton).isEnabled());
        submit(login, "");
        assertEquals(login.getString(R.string.please_enter_chat_activation_code), ShadowToast.getTextOfLatestToast());
        // The wrong code is the real one plus one, wrapping 99999 to 10000, so it always differs
        // from the real code. For example, 12345 gives 12346 and 99999 gives 10000.
        int code = Accounts.codeFor("9121110002");
        submit(login, String.valueOf(code == 99999 ? 10000 : code + 1));
        waitFor(() -> login.getString(R.string.invalid_chat_activation_code).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AuthManager.isAuthenticated());
        // Advancing the main looper by one second lets the countdown run, so the retry button
        // reads the resend text followed by an opening parenthesis.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String countdown = ((TextView) login.findViewById(R.id.retryButton)).getText().toString();
        assertTrue(countdown, countdown.startsWith(login.getString(R.string.resend_verification_code) + " ("));
    }

    @Test
    public void refusedSessionSignsInAgain() throws Exception {
        // A token the server no longer knows is stored as a session. Opening my_posts then makes
        // the app drop it, show relogin_to_account and start a login whose next action is 9008.
        AuthManager.authenticate("a-session-the-server-no-longer-knows");
        ActivityController<MainActivity> main = open("briravik_af://my_posts/");
        waitFor(() -> !AuthManager.isAuthenticated());
        assertEquals(main.get().getString(R.string.relogin_to_account), ShadowToast.getTextOfLatestToast());
        assertEquals("9008", shadowOf(main.get()).getNextStartedActivity().getData()
                .getQueryParameter("briravik.intent.EXTRA_NEXT_ACTION"));
    }

    /**
     * The same field and button serve both the phone step and the code step; the text is set
     * first, then the click sends it.
     */
    private static void submit(Activity login, String text) {
        ((TextView) login.findViewById(R.id.editText)).setText(text);
        login.findViewById(R.id.button).performClick();
    }

    /** Starts the app at link, as a user who has chosen a city. */
    static ActivityController<MainActivity> open(String link) {
        // The city is stored before the activity is built, because setup already runs create and
        // resume.
        PlaceDataSource.getInstance().storeCity(1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // Idling runs what setup posted to the main looper, so callers see the link already
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The texts on screen. */
    static String texts(ActivityController<?> activity) {
        // Only TextViews that are shown count, so text in hidden views or under hidden parents is
        // left out. Each text ends with a newline, so contains checks match against the joined
        // text of the whole screen.
        return views(activity.get().getWindow().getDecorView()).filter(view -> view instanceof TextView && view.isShown())
                .map(view -> ((TextView) view).getText() + "\n").collect(Collectors.joining());
    }
}
