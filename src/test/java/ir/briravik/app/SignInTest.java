package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import ir.briravik.StandInTest;
import ir.briravik.auth.AuthManager;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.app.fragment.VerifyUserFragment;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import standin.Accounts;
import standin.Posts;

/** Sign-in by phone and SMS code, and the signed-in user's posts. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StandInTest {

    @Test
    public void signInFromMyPostsListsTheUsersPosts() throws Exception {
        Posts.add(new JSONObject("{title:'پژو ۲۰۶',d:60,s:P,p:0,p2:1,ic:0,c1:1,c2:11,owner:'9121110001'}"));
        Posts.add(new JSONObject("{title:'someone else',d:60,s:P,p:0,p2:1,ic:0,c1:1,c2:11,owner:'9120000000'}"));
        ActivityController<MainActivity> main = open("briravik_af://my_posts/");
        View login = main.get().findViewById(R.id.login_button);
        assertEquals(View.VISIBLE, ((View) login.getParent()).getVisibility());
        login.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause().stop();

        Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, new Intent(request.intent)).setup().get();
        ((TextView) loginActivity.findViewById(R.id.editText)).setText("09121110001");
        loginActivity.findViewById(R.id.button).performClick();
        waitFor(() -> Accounts.codeFor("9121110001") != null && loginActivity.findViewById(R.id.retryButton) != null);
        ((TextView) loginActivity.findViewById(R.id.editText)).setText(String.valueOf(Accounts.codeFor("9121110001")));
        loginActivity.findViewById(R.id.button).performClick();
        waitFor(loginActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
        assertTrue(AuthManager.isAuthenticated());

        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        main.restart().resume();
        waitFor(() -> texts(main).contains("پژو ۲۰۶"));
        String shown = texts(main);
        assertTrue(shown, shown.contains("۹۱۲۱۱۱۰۰۰۱"));
        assertTrue(!shown.contains("someone else"));
    }

    /** Starts the app at link, as a user who has chosen a city. */
    static ActivityController<MainActivity> open(String link) {
        PlaceDataSource.getInstance().storeCity(1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The texts on screen. */
    static String texts(ActivityController<?> activity) {
        return texts(activity.get().getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
