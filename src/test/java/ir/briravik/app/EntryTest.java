/*
 * Checks where the app's outside entries land. route feeds a VIEW link to IntentHandlerActivity
 * and returns the intent it started, and screen resolves such an intent through the package
 * manager to its single activity. For pushes, push builds a payload for as.notificationOpened, and
 * after each call the application's next started intent is checked the same way; one is handed to
 * a MainActivity from MainActivityTest.launch, and the dialog one is built as a WebViewActivity to
 * check the dialog it shows.
 */
package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.onesignal.as;
import ir.briravik.StandInTest;
import ir.briravik.app.fragment.PostListFragment;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.chat.presentation.view.activity.ConversationListActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The ways into the app from outside: web links and opened pushes. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends StandInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent the app starts for link, and the activity it lands on. */
    private Intent route(String link) {
        IntentHandlerActivity handler = Robolectric.buildActivity(IntentHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The handler must finish at once after passing the link on.
        assertTrue(handler.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    /** The one activity that takes intent. */
    private String screen(Intent intent) {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one activity must take the intent; none or several fails.
        assertEquals(1, found.size());
        return found.get(0).activityInfo.name;
    }

    @Test
    public void webLinksAreRoutedToTheirScreens() {
        Intent category = route("https://briravik.af/browse/vehicles/cars");
        // The path browse/vehicles/cars becomes catId "1 11".
        assertEquals("briravik_af://category/?catId=1 11", category.getDataString());
        assertEquals(MainActivity.class.getName(), screen(category));
        Intent post = route("https://briravik.af/v/pride/a1b2");
        // The last path segment is the token; the slug before it plays no part.
        assertEquals("a1b2", post.getData().getQueryParameter("token"));
        assertEquals(PostDetailsActivity.class.getName(), screen(post));
        Intent manage = route("https://briravik.af/manage/m1?verification_token=t1");
        // manage/m1 becomes mng_token m1.
        assertEquals("m1", manage.getData().getQueryParameter("mng_token"));
        assertEquals(PostDetailsActivity.class.getName(), screen(manage));
        // The www host is accepted as well.
        assertEquals(BusinessPostActivity.class.getName(), screen(route("https://www.briravik.af/b/shop")));
        Intent page = route("https://briravik.af/faq?a=1&b=2");
        // A path with no screen of its own goes to the web view, with the whole URL, query
        // included, as page_name.
        assertEquals("https://briravik.af/faq?a=1&b=2", page.getData().getQueryParameter("page_name"));
        assertEquals(WebViewActivity.class.getName(), screen(page));
        // A deep link also passes through the handler; business_section lands on LoginActivity.
        assertEquals(LoginActivity.class.getName(), screen(route("briravik_af://business_section/?ref=profile")));
        // With page_name missing or empty, WebViewActivity must finish by itself; otherwise
        // waitFor fails after 10 s.
        for (String blank : new String[] {"briravik_af://webview/", "briravik_af://webview/?page_name="}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(blank));
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
            waitFor(web::isFinishing);
        }
    }

    private static boolean shows(View view, String text) {
        // Whole text, exact match.
        return views(view).anyMatch(shown -> shown instanceof TextView && ((TextView) shown).getText().toString().equals(text));
    }

    private static JSONObject push(String action, JSONObject param) throws Exception {
        // param is left out of the payload when null.
        JSONObject data = new JSONObject().put("action", action);
        if (param != null) {
            data.put("param", param);
        }
        return new JSONObject().put("alert", "بریراویک").put("custom", new JSONObject().put("i", "1").put("a", data));
    }

    @Test
    public void openedPushesOpenTheirDeepLinks() throws Exception {
        PlaceDataSource.getInstance().storeCity(1);
        // MainActivity is running, so the category intent can be handed to it.
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        as.notificationOpened(push("category", new JSONObject().put("catId", "11")));
        Intent category = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), screen(category));
        controller.newIntent(category);
        // The condition is true at once, so this only runs the main looper one round.
        waitFor(() -> true);
        // catId 11 must put the pager on tab 2 with a PostListFragment.
        assertEquals(2, controller.get().pager.getCurrentItem());
        assertTrue(MainActivityTest.shown(controller.get(), 2) instanceof PostListFragment);

        as.notificationOpened(push("view", null));
        // A view action with no param must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        String[] actions = {"chat", "meta_update", "unknown"};
        Class<?>[] screens = {ConversationListActivity.class, MainActivity.class, MainActivity.class};
        for (int i = 0; i < actions.length; i++) {
            as.notificationOpened(push(actions[i], null));
            assertEquals(screens[i].getName(), screen(shadowOf(app).getNextStartedActivity()));
        }

        // The text holds a plus sign, which must reach the dialog unchanged.
        as.notificationOpened(push("dialog", new JSONObject().put("text", "آگهی شما منتشر شد + دیده شد")));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), screen(dialog));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, dialog).setup().get();
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shows(shown.getWindow().getDecorView(), "آگهی شما منتشر شد + دیده شد"));
        assertEquals("تأیید", ((TextView) shown.findViewById(R.id.button_positive)).getText().toString());
        // Confirming closes the activity.
        shown.findViewById(R.id.button_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
